/*
 * Records each event count as a sample out of 5; above 5 throws.
 */
package at.draverel.esl.statistic;

public class EventUtilization extends BaseUtilizationSource {

	public EventUtilization() {
		super("Events");
	}
	
	public void countEvents(int events) {
		addSample(events, 5);
	}
	
}
