package ir.dorravo.network

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ir.dorravo.MetrixManifestException
import ir.dorravo.config.MetrixMoshi
import ir.dorravo.config.SdkState
import ir.dorravo.deviceinfo.ManifestMetadata
import ir.dorravo.internal.SDKConfig
import ir.dorravo.sentry.model.SentryCrashModel
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Talks to the back-end server, whose address is the SERVER_URL meta-data of the app's manifest.
 * The API is built on first use, so it takes the Moshi the SDK's start has enhanced.
 */
internal class NetworkCourier(private val moshi: MetrixMoshi, manifestMetadata: ManifestMetadata) {
    private val serverUrl = manifestMetadata.getString(SERVER_URL_KEY, null)

    val signatureProvider = SignatureProvider(moshi, manifestMetadata)

    private val metrixApi: MetrixApi by lazy {
        Retrofit.Builder()
            .baseUrl(serverUrl ?: throw MetrixManifestException("The meta-data '$SERVER_URL_KEY' is not set"))
            .client(OkHttpClient())
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(MetrixApi::class.java)
    }

    fun api(): MetrixApi = metrixApi

    fun getConfig(): Single<SDKConfig> = Single.defer { api().getConfig(SdkState.apiKey) }

    fun send(url: String, body: SentryCrashModel): Completable = Completable.defer { api().postCrash(url, body) }

    companion object {
        const val SERVER_URL_KEY = "ir.dorravo.SERVER_URL"
    }
}
