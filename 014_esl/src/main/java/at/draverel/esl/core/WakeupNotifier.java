/*
 * Registration and notification for wakeup events: listeners register here, and callers use the
 * notify methods to report received wakeups and join requests.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.WakeupStatistic;

public interface WakeupNotifier {

	public void registerWakeupListener(WakeupListener wakeupListener);
	
	public void unregisterWakeupListener(WakeupListener wakeupListener);
	
	public void notifyReceivedWakeup(WakeupStatistic wakeupStatistic);
	
	public void notifyReceivedJoinRequest(JoinRequest joinRequest);
	
}
