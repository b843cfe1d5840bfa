/*
 * Callbacks for a received wakeup statistic and for a received join request.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.WakeupStatistic;

public interface WakeupListener {
	
	public void receivedWakeup(WakeupStatistic wakeupStatistic);
	
	public void receivedJoinRequest(JoinRequest joinRequest);
	
}
