/*
 * Records each join request count as a sample out of 5; a count above 5 throws.
 */
package at.draverel.esl.statistic;

public class JoinRequestUtilization extends BaseUtilizationSource {
	
	public JoinRequestUtilization() {
		super("Join Requests");
	}
	
	public void countJoinRequests(int joinRequests) {
		addSample(joinRequests, 5);
	}
	
}
