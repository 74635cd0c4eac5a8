/*
 * Callable that appends one activity name to the tracker's activityNames and returns the Boolean
 * result of add.
 */
package ir.dorravo.session

import java.util.concurrent.Callable

internal class ActivityNameAdder(val tracker: SessionActivityTracker, val activityName: String) : Callable<Any> {
    override fun call() = tracker.activityNames.add(activityName)
}
