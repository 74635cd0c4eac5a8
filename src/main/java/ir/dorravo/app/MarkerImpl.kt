package ir.dorravo.app

import android.app.Application
import android.content.Context
import ir.dorravo.UserConfiguration
import ir.dorravo.UserInfoHolder
import ir.dorravo.config.ConfigManager
import ir.dorravo.config.LegacyDatabaseHolder
import ir.dorravo.config.MessagingFactoryRegistrar
import ir.dorravo.config.MetrixLifecycle
import ir.dorravo.config.MetrixMoshi
import ir.dorravo.config.SdkState
import ir.dorravo.config.ServerTime
import ir.dorravo.crash.CrashReporter
import ir.dorravo.deviceinfo.AppInfoHelper
import ir.dorravo.deviceinfo.AttributionHolder
import ir.dorravo.deviceinfo.DeviceIdentity
import ir.dorravo.deviceinfo.LegacyDatabase
import ir.dorravo.deviceinfo.LocationResolver
import ir.dorravo.deviceinfo.ManifestMetadata
import ir.dorravo.deviceinfo.MetrixExecutor
import ir.dorravo.deviceinfo.NetworkInfoHelper
import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.ReferrerHolder
import ir.dorravo.dispatch.EventManager
import ir.dorravo.dispatch.EventStore
import ir.dorravo.dispatch.ParcelDispatcher
import ir.dorravo.dispatch.StrategyFactory
import ir.dorravo.log.LogcatLogWriter
import ir.dorravo.log.MetrixLogger
import ir.dorravo.network.NetworkCourier
import ir.dorravo.session.ActivityLifecycleTracker
import ir.dorravo.session.SessionActivityTracker
import ir.dorravo.session.SessionEndTimeStore
import ir.dorravo.session.SessionInfo
import ir.dorravo.session.SessionManager
import ir.dorravo.utils.log.LogLevel
import java.util.function.Supplier

/**
 * The SDK's component: creates its parts once, joins them and starts them.
 */
internal class MarkerImpl(private val application: Application) : Marker, ErrorReporterProvider {
    private val context: Context = application
    val metrixMoshi = MetrixMoshi()
    private val metrixStorage =
        PreferenceStorage(metrixMoshi, context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE))
    val metrixLifecycle = MetrixLifecycle(context)
    private val appInfoHelper = AppInfoHelper(context)
    private val networkCourier = NetworkCourier(metrixMoshi, ManifestMetadata(appInfoHelper))
    val configManager = ConfigManager(metrixLifecycle, networkCourier, metrixStorage)
    private val serverTime = ServerTime(metrixStorage)
    val userInfoHolder = UserInfoHolder(metrixStorage)
    val eventStore = EventStore(metrixMoshi, configManager, context)
    val parcelDispatcher = ParcelDispatcher(
        eventStore, StrategyFactory(), configManager, networkCourier, userInfoHolder, serverTime,
        context, metrixLifecycle, metrixMoshi
    )
    private val sessionInfo = SessionInfo(LegacyDatabaseHolder(LegacyDatabase()), metrixStorage)
    private val sessionEndTimeStore = SessionEndTimeStore(metrixStorage)
    val eventManager = EventManager(
        parcelDispatcher, sessionInfo, metrixLifecycle, serverTime, configManager,
        UserConfiguration(metrixStorage), sessionEndTimeStore
    )
    private val sessionActivityTracker = SessionActivityTracker()
    val sessionManager = SessionManager(
        serverTime, eventManager, configManager, metrixLifecycle, sessionActivityTracker, sessionInfo,
        parcelDispatcher, context, sessionEndTimeStore, metrixStorage
    )
    private val deviceIdentity = DeviceIdentity(context)
    private val crashReporter = CrashReporter(
        context, networkCourier, appInfoHelper, deviceIdentity, sessionInfo, userInfoHolder, eventStore,
        configManager
    )
    private val referrerHolder = ReferrerHolder(context, metrixLifecycle)
    private val attributionHolder = AttributionHolder(referrerHolder)
    private val executor = MetrixExecutor()
    private val networkInfoHelper = NetworkInfoHelper(context)
    private val locationResolver = LocationResolver(context)

    val appInfoHelperProvider = Supplier { appInfoHelper }
    val deviceInfoHelperProvider = Supplier { deviceIdentity }
    val networkInfoHelperProvider = Supplier { networkInfoHelper }
    val locationInfoHelperProvider = Supplier { locationResolver }
    val simInfoHelperProvider = Supplier { deviceIdentity }

    fun metrixExecutor() = executor

    fun attribution() = attributionHolder

    fun referrer() = referrerHolder

    override fun crashReporter() = crashReporter

    /**
     * Makes this the SDK's component for [appId] and starts it: logging, the event-tags adapter,
     * activity tracking, the session and deeplink subscriptions, the config, the referrer and
     * last the pre-init signal, which restores the stored events.
     */
    fun start(appId: String) {
        SdkState.component = this
        SdkState.apiKey = appId
        MetrixLogger.writers.add(LogcatLogWriter("Metrix", LogLevel.TRACE, includeData = true, includeTags = false))
        metrixMoshi.enhance(MessagingFactoryRegistrar())
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker(sessionActivityTracker))
        sessionManager.start()
        configManager.updateConfig()
        referrerHolder.retrieve()
        metrixLifecycle.preInitRelay.accept(true)
        MetrixLogger.logInfo("Metrix", "Metrix SDK started", "App Id" to appId)
    }
}
