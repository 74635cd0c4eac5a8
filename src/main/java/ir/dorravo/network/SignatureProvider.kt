package ir.dorravo.network

import com.squareup.moshi.Types
import ir.dorravo.config.MetrixMoshi
import ir.dorravo.deviceinfo.ManifestMetadata
import java.security.MessageDigest

internal class SdkSecret(val secretId: String, val secret: String)

/**
 * Signs parcels with the app secret set in the manifest meta-data; with none set the SDK is
 * unsigned and parcels go without a signature.
 */
internal class SignatureProvider(private val moshi: MetrixMoshi, manifestMetadata: ManifestMetadata) {
    private val secretId = manifestMetadata.getString(SECRET_ID_KEY, null)
    private val secretValue = manifestMetadata.getString(SECRET_KEY, null)

    val isSigned: Boolean get() = secretId != null && secretValue != null

    fun secret() = SdkSecret(secretId!!, secretValue!!)

    /**
     * Hex SHA-256 over the signed fields in the order the header names them: the timestamp, the
     * app secret and the device stamp as JSON.
     */
    fun createSignature(meta: Map<String, Any>, timestamp: Long): String {
        val metaJson = moshi.adapterForType<Map<String, Any>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        ).toJson(meta)
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$timestamp$secretValue$metaJson".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        const val SECRET_ID_KEY = "ir.dorravo.SECRET_ID"
        const val SECRET_KEY = "ir.dorravo.SECRET"
    }
}
