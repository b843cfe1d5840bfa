/*
 * Contract for a rule that names its target LED and computes that LED's status.
 */
package at.draverel.toolkit.led;

public interface LedCondition {
    public LedStatus.LedType geLedType();

    public LedStatus evaluate();
}
