/*
 * Single-method contract for objects that release their resources through shutdown.
 */
package at.draverel.toolkit;

public interface Shutdownable {

	void shutdown();
}
