package ir.dorravo.network

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ir.dorravo.internal.SDKConfig
import ir.dorravo.messaging.EventTags
import ir.dorravo.sentry.model.SentryCrashModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The back-end server's calls. A null header is left out of the request.
 */
internal interface MetrixApi {
    @GET("config")
    fun getConfig(@Query("appId") appId: String?): Single<SDKConfig>

    @POST("parcels")
    fun postParcel(
        @Header("X-Application-Id") appId: String?,
        @Header("Authorization") signature: String?,
        @Header("X-Platform") platform: String,
        @Header("X-Sdk-Version") sdkVersion: String,
        @Body parcel: EventTags
    ): Single<ResponseModel>

    /**
     * A relative [url] is resolved against the server address.
     */
    @POST
    fun postCrash(@Url url: String, @Body crash: SentryCrashModel): Completable
}
