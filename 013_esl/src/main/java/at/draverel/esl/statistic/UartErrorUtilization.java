/*
 * Each call adds 1/1 on error and 0/1 otherwise, giving the fraction of calls that had errors.
 */
package at.draverel.esl.statistic;

public class UartErrorUtilization extends BaseUtilizationSource {

	public UartErrorUtilization() {
		super("Communication Errors");
	}
	
	public void countUartError(boolean error) {
		addSample(error ? 1 : 0, 1);
	}
	
}
