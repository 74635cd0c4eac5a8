package ir.dorravo.dispatch

import android.content.Context
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import ir.dorravo.UserInfoHolder
import ir.dorravo.config.ConfigManager
import ir.dorravo.config.EnabledPredicate
import ir.dorravo.config.MetrixLifecycle
import ir.dorravo.config.MetrixMoshi
import ir.dorravo.config.MetrixSchedulers
import ir.dorravo.config.ServerTime
import ir.dorravo.config.justDoCompletable
import ir.dorravo.config.keepDoing
import ir.dorravo.network.NetworkCourier
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventTags
import ir.dorravo.messaging.EventType.CUSTOM
import ir.dorravo.messaging.EventType.REVENUE
import ir.dorravo.messaging.EventType.SESSION_START
import ir.dorravo.messaging.EventType.SESSION_STOP
import ir.dorravo.messaging.EventType.SYSTEM
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.messaging.MessagePriority.IMMEDIATE
import ir.dorravo.messaging.MessagePriority.WHENEVER
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.network.ResponseModel
import ir.dorravo.deviceinfo.Time
import ir.dorravo.log.MetrixLogger
import ir.dorravo.rx.walkingBuffer
import ir.dorravo.utils.rx.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * This class is responsible for managing the posting of parcels. This process involves batching
 * and prioritising events after retrieving them from the event store.
 */
internal class ParcelDispatcher(
    private val eventStore: EventStore,
    val parcelStamper: StrategyFactory,
    val metrixConfig: ConfigManager,
    val networkCourier: NetworkCourier,
    private val userInfoHolder: UserInfoHolder,
    private val timeProvider: ServerTime,
    val context: Context,
    private val metrixLifecycle: MetrixLifecycle,
    moshi: MetrixMoshi
) {
    val parcelAdapter by lazy { moshi.adapterFor(EventTags::class.java) }
    val eventAdapter = lazy { eventStore.eventAdapter }

    class SendSignal(val sendPriority: MessagePriority)

    val signalRelay = PublishRelay.create<SendSignal>()

    /**
     * The signal streams are subscribed before restoring starts, because a PublishRelay does not
     * replay signals accepted before a subscriber exists.
     */
    init {
        setupSignalStreams()

        metrixLifecycle
            .observePreInit()
            .justDoCompletable(arrayOf("EventStore")) {
                // Restore the stored events once the Pre Init lifecycle is reached
                Maybe.fromCallable(PendingEventLoader(eventStore))
                    .subscribeOn(MetrixSchedulers.cpu)
                    .subscribeBy(
                        onError = EventRestoreErrorLogger,
                        onSuccess = ResultForwarder(this)
                    )
            }
    }

    private fun setupSignalStreams() {

        /*
            Streams for different events and possibility of applying different batching strategies
            on them.
            1. Immediate priority parcel: No buffering or debounces are applied.
            2. Whenever priority (Time based): debounced by the configured delay.
            3. Whenever priority (Count based): buffered by the configured signal count.
         */

        signalRelay
            .filter { it.sendPriority == IMMEDIATE }
            .observeOn(MetrixSchedulers.cpu)
            .keepDoing(arrayOf("Event")) { sendWhenConfigReady() }

        // Each WHENEVER signal reaches both this stream and the buffered one below. Here a send
        // fires once no WHENEVER signal has arrived for wheneverDebounce milliseconds. The delay
        // is read once at setup, so later config changes do not affect it.
        signalRelay
            .filter { it.sendPriority == WHENEVER }
            .debounce(
                metrixConfig.config.wheneverDebounce.toMilliseconds(),
                TimeUnit.MILLISECONDS,
                MetrixSchedulers.io
            )
            .observeOn(MetrixSchedulers.cpu)
            .keepDoing(arrayOf("Event")) { sendWhenConfigReady() }

        // This fires on every wheneverBufferSize-th WHENEVER signal, even while signals keep
        // coming. With a size of 10, the 10th event triggers a send. The size is also read once at
        // setup.
        signalRelay
            .filter { it.sendPriority == WHENEVER }
            .buffer(metrixConfig.config.wheneverBufferSize)
            .observeOn(MetrixSchedulers.cpu)
            .keepDoing(arrayOf("Event")) { sendWhenConfigReady() }
    }

    // Waits for the referrer and the next config update before posting the events
    private fun sendWhenConfigReady() {
        // Every send signal starts its own wait: first until the referrer relay passes
        // EnabledPredicate once, then until the next config update.
        metrixLifecycle
            .referrerRelay      // Wait for the referrer relay to pass the predicate
            .filter(EnabledPredicate)
            .take(1)            // Wait for this to happen once and stop listening
            .ignoreElements()   // We only want to do Completable work here
            .observeOn(MetrixSchedulers.cpu)
            .andThen(
                metrixLifecycle.observeConfigUpdates()   // Then wait for the next config update...
            )
            .justDoCompletable(arrayOf("Event"), EventsPosterScheduler(this))      // ...and send
    }

    /**
     * Sends the stored events: split by size, wrapped in stamped parcels and posted one by one.
     * Completes once every parcel was posted and fails with the first failed post.
     */
    fun sendParcels(): Completable =
        Observable.defer { Observable.fromIterable(eventStore.collectEvents()) }
            .subscribeOn(MetrixSchedulers.cpu)
            .walkingBuffer(metrixConfig.config.maxParcelSize, ParcelSizeFunction(this))
            .map(EventListMapper(this))
            .map(ParcelFactory)
            .flatMapSingle(ParcelStampMapper(this))
            .filter(NonEmptyParcelFilter)
            .doOnNext(ParcelSendLogger(this))
            .concatMapCompletable(ParcelSender<Any, Any>(this))

    /**
     * The output keeps the order and size of the input. Each event is cast by its type field, so
     * an event whose class does not match its type throws ClassCastException.
     */
    fun toParcelEvents(messages: List<BaseEvent>): List<StoredEventBase> {
        return messages.map { eventMessage ->
            return@map when (eventMessage.type) {
                SYSTEM -> (eventMessage as SystemEvent).run {
                    SystemParcelEvent(
                        type = type,
                        name = name,
                        time = timestamp,
                        systemEventType = systemEventType,
                        metaData = attributes
                    )
                }
                SESSION_START -> (eventMessage as SessionStartEvent).run {
                    SessionStartParcelEvent(
                        type = type,
                        name = name,
                        sessionId = sessionId,
                        sessionNum = sessionNum,
                        time = timestamp
                    )
                }
                SESSION_STOP -> (eventMessage as SessionStopEvent).run {
                    SessionStopParcelEvent(
                        type = type,
                        name = name,
                        sessionId = sessionId,
                        sessionNum = sessionNum,
                        time = timestamp,
                        sessionTags = ids,
                        sessionDuration = lengths
                    )
                }
                CUSTOM -> (eventMessage as CustomEvent).run {
                    CustomParcelEvent(
                        type = type,
                        name = name,
                        sessionId = sessionId,
                        sessionNum = sessionNum,
                        time = timestamp,
                        customName = slug,
                        stringAttributes = attributes,
                        numberAttributes = metrics
                    )
                }
                REVENUE -> (eventMessage as Revenue).run {
                    ParcelRevenue(
                        type = type,
                        name = name,
                        sessionId = sessionId,
                        sessionNum = sessionNum,
                        time = timestamp,
                        productId = slug,
                        amount = amount,
                        orderId = orderId,
                        currency = currency
                    )
                }
            }
        }
    }

    /**
     * Called with the parcels the server accepted. It updates user info and server time from the
     * response, then drops those events from the store's pending state.
     */
    fun onParcelsSent(sentEvents: List<StoredEventBase>, responseModel: ResponseModel) {
        MetrixLogger.logDebug(
            "Event",
            "Parcel successfully sent",
            "Event Count" to sentEvents.size
        )
        // Now that user data has been successfully posted, update user info state
        userInfoHolder.updateFromResponse(responseModel.user)
        timeProvider.updateServerTimeDifference(responseModel.time)

        // remove sent events from eventStore
        val storedEvents = sentEvents.map { it.eventId to it.type }
        // For each sent event: record its id as removed, drop it from the pending ids, announce
        // the removal on eventRelay, and lower its type's pending count.
        for ((storedEventId, storedEventType) in storedEvents) {
            eventStore.removedIds.add(storedEventId)
            eventStore.pendingIds.remove(storedEventId)
            eventStore.eventRelay.accept(EventStoreCommand.Remove(storedEventId))
            // A missing count falls back to 1 so the result is 0 rather than -1. A count of 3
            // becomes 2.
            eventStore.pendingCounts[storedEventType] =
                (eventStore.pendingCounts[storedEventType] ?: 1) - 1
        }
    }

    /**
     * Stores the event and signals the send streams when the store accepted it
     * @param event: The event to be stored
     * @param shouldPersist: Whether the event is also passed on to [EventStore.persistEvent]
     */
    fun storeEvent(
        event: BaseEvent,
        shouldPersist: Boolean = true,
    ) {
        // An event whose name is already pending is rejected, so no send signal is emitted for it.
        val storeResult = if (eventStore.pendingIds.contains(event.name)) {
            MetrixLogger.logWarn(
                "EventStore",
                "Attempted to store event with duplicate id",
                "Event" to eventStore.eventAdapter.toJson(event)
            )
            false
        } else {
            val pendingCount = eventStore.pendingCounts[event.type] ?: 0
            // Maximum number of pending events allowed for this event type
            val limit = when (event.type) {
                SESSION_START -> eventStore.metrixConfig.config.maxPendingSessionStart
                SESSION_STOP -> eventStore.metrixConfig.config.maxPendingSessionStop
                CUSTOM -> eventStore.metrixConfig.config.maxPendingCustom
                REVENUE -> eventStore.metrixConfig.config.maxPendingCustom
                SYSTEM -> eventStore.metrixConfig.config.maxPendingSystem
            }
            // The check is strict. With a limit of 100, the event arriving at count 99 is stored
            // and raises the count to 100, and later events of that type are dropped until sends
            // lower it.
            if (pendingCount < limit) {
                eventStore.newEvents.add(event)
                eventStore.pendingIds.add(event.name)
                if (shouldPersist) {
                    // With shouldPersist false the event is tracked in memory and counted, but not
                    // passed to persistEvent.
                    eventStore.persistEvent(event)
                }
                eventStore.incrementPendingCount(event.type)
                true
            } else {
                // Repeated limit warnings within 500 ms are aggregated under "event_type_limit"
                // rather than logged one by one.
                MetrixLogger.newWarnLogItem()
                    .withMessage("Ignoring event with type ${event.type}, too many events of this type are already pending")
                    .addTags("EventStore")
                    .putData("Pending Count", eventStore.pendingCounts[event.type])
                    .aggregate(
                        "event_type_limit",
                        Time(500L, TimeUnit.MILLISECONDS),
                        PendingCountLogger(eventStore, event)
                    )
                    .enqueue()
                false
            }
        }
        // Only stored events signal. The event's sendPolicy selects whether the immediate or the
        // whenever streams handle it.
        if (storeResult) {
            signalRelay.accept(SendSignal(event.sendPolicy))
        }
    }
}
