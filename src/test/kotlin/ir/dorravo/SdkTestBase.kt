package ir.dorravo

import android.app.Application
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.MetrixSchedulers
import ir.dorravo.config.SdkState
import ir.dorravo.log.MetrixLogger
import ir.dorravo.network.NetworkCourier
import ir.dorravo.utils.log.LogLevel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Starts the SDK as an app does, against a MockWebServer that plays the back-end server: it serves
 * [configJson], answers parcels with a user id and its clock, and accepts crash reports at "crash".
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    lateinit var server: MockWebServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    internal val component: MarkerImpl get() = SdkState.component as MarkerImpl
    private val requests = LinkedBlockingQueue<RecordedRequest>()

    /** The served config; its debounce applies only from a start that finds it stored, a first start waits 3 s. */
    @Volatile
    var configJson: String? = """{"wheneverDebounce": 300, "sentryDns": "crash"}"""

    @Volatile
    var parcelStatus = 200

    @Before
    fun startServer() {
        SdkState.component = null
        SdkState.apiKey = null
        MetrixLogger.writers.clear()
        MetrixLogger.levelFilter = LogLevel.INFO
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return when (request.path!!.substringBefore('?')) {
                    "/config" -> configJson?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
                    "/parcels" -> MockResponse().setResponseCode(parcelStatus)
                        .setBody("""{"user": "user-7", "time": ${System.currentTimeMillis()}}""")
                    else -> MockResponse()
                }
            }
        }
        server.start()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle()
        putMetaData(NetworkCourier.SERVER_URL_KEY, server.url("/").toString())
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    @After
    fun stopServer() {
        awaitCpu()
        server.shutdown()
    }

    fun startSdk() = Metrix.initialize(app, "test-app")

    /** Sets a manifest meta-data value of the app, as its manifest would. */
    fun putMetaData(key: String, value: String) =
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString(key, value)

    /** Stores [json] as the config a previous run fetched just now, so no request is made. */
    fun storeConfig(json: String, time: Long = System.currentTimeMillis()) {
        app.getSharedPreferences("metrix_storage", 0).edit()
            .putString("sdk_config", json)
            .putString("config_last_update_time", time.toString())
            .commit()
    }

    /** Starts the SDK anew on the same app data, as a new process would. */
    fun restartSdk() {
        SdkState.component = null
        MetrixLogger.writers.clear()
        startSdk()
    }

    /** Waits until the SDK's cpu thread has run everything queued so far. */
    fun awaitCpu() {
        MetrixSchedulers.cpuExecutor.submit {}.get(10, TimeUnit.SECONDS)
    }

    /**
     * The next request to [path] within [millis], skipping others, or null. The main looper is
     * idled meanwhile, as an app's main thread would run WorkManager's calls.
     */
    fun pollRequest(path: String, millis: Long): RecordedRequest? {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val request = requests.poll(20, TimeUnit.MILLISECONDS) ?: continue
            if (request.path!!.substringBefore('?') == path) return request
        }
        return null
    }

    fun takeRequest(path: String, seconds: Long = 10): RecordedRequest =
        pollRequest(path, seconds * 1000) ?: throw AssertionError("no request to $path")

    /** True when no request to [path] comes within [millis]. */
    fun noRequest(path: String, millis: Long = 1500) = pollRequest(path, millis) == null

    /** The parsed JSON body of the next parcel the server got. */
    fun takeParcel(seconds: Long = 10): Map<String, Any?> = parse(takeRequest("/parcels", seconds).body.readUtf8())

    @Suppress("UNCHECKED_CAST")
    fun parse(json: String): Map<String, Any?> =
        moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
            .fromJson(json)!!

    @Suppress("UNCHECKED_CAST")
    fun events(parcel: Map<String, Any?>) = parcel["events"] as List<Map<String, Any?>>

    fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            ShadowLooper.idleMainLooper()
            check(System.currentTimeMillis() < deadline) { "condition not met in $seconds s" }
            Thread.sleep(20)
        }
    }

    companion object {
        private val moshi = Moshi.Builder().build()
    }
}
