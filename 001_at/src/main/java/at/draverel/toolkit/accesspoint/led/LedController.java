package at.draverel.toolkit.accesspoint.led;

import at.draverel.toolkit.led.LedStatus;

import java.util.List;

/**
 * Implementations apply a list of LED states and keep blinking ones running until shut down.
 */
public interface LedController {

    /**
     * Starts the execution of the {@link LedStatus}e updates.
     *
     * @param ledStatuses The {@link LedStatus}e
     */
    public void execute(List<LedStatus> ledStatuses);

    /**
     * Shuts down all {@link LedStatus}e and the controller.
     */
    public void shutdownAll();
}
