/*
 * Finds the newest last known fix among the enabled location providers, then reverse-geocodes it
 * into at most one address. resolveLocation ties both steps together. It returns null when neither
 * coarse nor fine permission is granted or no cached fix exists. A geocoder failure only drops the
 * address and still yields the coordinates.
 */
package ir.dorravo.deviceinfo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import ir.dorravo.log.MetrixLogger
import java.util.Locale

/**
 * Looks up the device's last known location and the address at that location
 */
internal class LocationResolver(private val context: Context) {

    /**
     * Resolved on first use; the cast yields null when the service is unavailable, and every use
     * below goes through safe calls.
     */
    private val locationManager: LocationManager? by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    }

    fun resolveLocation(): LocationInfo? {
        var location: Location? = null
        val coarseLocationPermission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either permission is enough; with neither granted, no provider is queried.
        val permissionGranted = coarseLocationPermission == PackageManager.PERMISSION_GRANTED ||
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (permissionGranted) {
            locationManager?.getProviders(true)?.forEach { provider ->
                val lastKnownLocation = locationManager?.getLastKnownLocation(provider)
                if (lastKnownLocation != null) {
                    MetrixLogger.logDebug(
                        "Location",
                        "retrieved last known location",
                        "Provider" to provider,
                        "location" to "${lastKnownLocation.latitude}, ${lastKnownLocation.longitude}"
                    )
                    // Keeps the fix with the largest timestamp, e.g. a network fix at 1000 ms
                    // beats a GPS fix at 900 ms whatever order the providers come in.
                    if (location == null || lastKnownLocation.time > location!!.time) {
                        location = lastKnownLocation
                    }
                }
            }
        }
        location?.let {
            val geocoder = Geocoder(context, Locale.getDefault())
            // Starts empty so a thrown exception leaves no address; isNullOrEmpty below also
            // covers a null result.
            var addresses: List<Address>? = emptyList()
            try {
                addresses = geocoder.getFromLocation(it.latitude, it.longitude, 1)
            } catch (ex: Exception) {
                MetrixLogger.logError("Location", "Error trying to get location addresses", "message" to ex.localizedMessage)
            }
            // The returned coordinates come from the device fix, while the address copies the
            // geocoder's own coordinates for that place.
            val lat = it.latitude
            val lon = it.longitude
            var address: LocationAddressInfo? = null
            if (!addresses.isNullOrEmpty()) {
                val tmp = addresses[0]
                address = LocationAddressInfo(
                    tmp.featureName,
                    tmp.adminArea,
                    tmp.subAdminArea,
                    tmp.locality,
                    tmp.subLocality,
                    tmp.thoroughfare,
                    tmp.subThoroughfare,
                    tmp.premises,
                    tmp.postalCode,
                    tmp.countryCode,
                    tmp.countryName,
                    tmp.latitude,
                    tmp.longitude
                )
            }
            return LocationInfo(lat, lon, address)
        }
        return null
    }
}
