/*
 * Holds session state and wires lifecycle events into it. The state is an activity flow and flags
 * kept in preference storage. Resume and pause names flow in from the tracker's relays. They
 * become deferred Completables that run one at a time on the cpu scheduler, so each update sees
 * the flow left by the previous one. addActivity appends entries, and finishActivity adds elapsed
 * time to the last one. A separate end-signal relay drives cancelling or scheduling the
 * session-end work, and deeplinks are handed to the event manager.
 */
package ir.dorravo.session

import android.content.Context
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ir.dorravo.config.MetrixSchedulers
import ir.dorravo.config.justDoCompletable
import ir.dorravo.config.justDoObservable
import ir.dorravo.config.keepDoing
import ir.dorravo.config.ConfigManager
import ir.dorravo.config.MetrixLifecycle
import ir.dorravo.config.ServerTime
import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.ResettableList
import ir.dorravo.deviceinfo.Time
import ir.dorravo.log.MetrixLogger
import ir.dorravo.dispatch.EventManager
import ir.dorravo.dispatch.ParcelDispatcher
import ir.dorravo.session.SessionActivity
import ir.dorravo.session.SessionException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

internal class SessionManager(
    val timeProvider: ServerTime,
    val eventCourier: EventManager,
    val metrixConfig: ConfigManager,
    val metrixLifecycle: MetrixLifecycle,
    val appLifecycleListener: SessionActivityTracker,
    val sessionIdProvider: SessionInfo,
    postOffice: ParcelDispatcher,
    val context: Context,
    val lastSessionHolder: SessionEndTimeStore,
    metrixStorage: PreferenceStorage
) {
    /**
     * Loaded from storage by key. Its last entry is treated as the activity currently in front,
     * which finishActivity and ActivityStartTask both rely on.
     */
    val sessionFlow: ResettableList<SessionActivity> =
        metrixStorage.getOrCreateList("user_session_flow", SessionActivity::class.java)
    /**
     * Backed by a stored boolean that defaults to true. ActivityStartTask clears it after posting
     * the first session start event.
     */
    var firstSession by metrixStorage.booleanPreference(key = "is_first_session", defaultValue = true)
    /**
     * A BehaviorRelay keeps its latest value, so a signal emitted before start subscribes is still
     * delivered.
     */
    val sessionEndSignal: BehaviorRelay<Boolean> = BehaviorRelay.create()
    /**
     * Defaults to zero milliseconds until stored; SessionStopTracker sends it together with the
     * flow.
     */
    var activityPauseTime by metrixStorage.objectPreference(
        "activity_pause_time",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    /**
     * Starts the session subscriptions. Resumes and pauses update the flow one at a time in the
     * order they came; a true end signal cancels the session-end work and a false one schedules
     * it; a deeplink is re-attributed.
     */
    fun start() {
        val flowUpdater = SessionFlowUpdater<Any?, Any?>(this)
        val durationUpdater = ActivityDurationUpdater<Any?, Any?>(this)
        // Completable.defer delays each updater call until concatMapCompletable subscribes to it,
        // which happens only after the previous update completes. As a result, a pause never runs
        // before the resume that preceded it.
        Observable.merge(
            appLifecycleListener.activityResumeRelay.map { name -> Completable.defer { flowUpdater.apply(name) as Completable } },
            appLifecycleListener.activityStopRelay.map { name -> Completable.defer { durationUpdater.apply(name) as Completable } }
        )
            .observeOn(MetrixSchedulers.cpu)
            .concatMapCompletable { it }
            .justDoCompletable(arrayOf("Session"))
        val endDetector = SessionEndDetector<Any>(this)
        val endWorkScheduler = SessionEndWorkScheduler<Any>(this)
        sessionEndSignal.filter(TrueBooleanFilter).keepDoing(arrayOf("Session")) { endDetector.accept(true) }
        sessionEndSignal.filter(InverseBooleanFilter).keepDoing(arrayOf("Session")) { endWorkScheduler.accept(false) }
        appLifecycleListener.deeplinkRelay
            .observeOn(MetrixSchedulers.cpu)
            .justDoObservable(arrayOf("Session")) { eventCourier.trackDeeplink(it.toString()) }
    }

    fun addActivity(activityName: String) {
        // Start and end both take the current server time and duration starts at 0, so time is
        // only counted once finishActivity runs.
        val activity = SessionActivity(
            name = activityName,
            startTime = timeProvider.currentServerTime(),
            endTime = timeProvider.currentServerTime(),
            duration = 0L
        )
        sessionFlow.add(activity)
        MetrixLogger.logDebug(
            tag = "Session",
            message = "Added a new activity to session",
            "Session" to sessionFlow
        )
    }

    /**
     * Fails rather than guessing when the flow is empty or the paused activity is not the last
     * entry. Otherwise it adds the elapsed time to that entry.
     */
    fun finishActivity(activityName: String): Completable {

        return if (sessionFlow.isEmpty()) {
            Completable.error(
                SessionException(
                    message = "SessionFlow is empty",
                    "Activity Name" to activityName
                )
            )
        } else if (sessionFlow.last().name == activityName) {
            // fromCallable defers the mutation until subscription. Example: a startTime of 10000
            // ms and a current time of 13500 ms add 3500 ms to the duration.
            Completable.fromCallable(
                Callable {
                    sessionFlow.last().duration += timeProvider.currentServerTime().toMilliseconds() -
                            sessionFlow.last().startTime.toMilliseconds()
                    sessionFlow.reset()
                    Unit
                }
            )
        } else {
            // Raised when, for example, the flow ends with one activity but the pause reports a
            // different one; the flow is left unchanged.
            Completable.error(
                SessionException(
                    message = "Wrong value as last seen activity in sessionFlow",
                    "Expected Last Seen Activity" to activityName,
                    "Last Activity In Session" to sessionFlow.last().name
                )
            )
        }
    }

}
