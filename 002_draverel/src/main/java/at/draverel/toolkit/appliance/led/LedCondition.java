package at.draverel.toolkit.appliance.led;

/**
 * Polled once per cycle on the LedController thread, not on the registering thread.
 */
public interface LedCondition {

    /**
     * Evaluates a led selector
     * @return true if the condition is matched and therefore the led should be turned on
     */
    boolean evalute();
}
