/*
 * Records used sync commands as a sample out of 3; more than 3 throws.
 */
package at.draverel.esl.statistic;

public class SyncCommandUtilization extends BaseUtilizationSource {

	public SyncCommandUtilization() {
		super("Sync Commands");
	}
	
	public void countCommands(int usedCommands) {
		addSample(usedCommands, 3);
	}
	
}
