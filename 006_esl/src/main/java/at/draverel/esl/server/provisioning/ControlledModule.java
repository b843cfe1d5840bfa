package at.draverel.esl.server.provisioning;

/**
 * Module that supports start and stop controlling.
 * 
 */
public interface ControlledModule
{
	/**
	 * @return Is the module currently active.
	 */
	boolean isRunning();

	/**
	 * Start the module
	 */
	void start();

	/**
	 * Stop the module
	 */
	void stop();
}
