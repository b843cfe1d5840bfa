/*
 * Value object describing one LED: its position, whether it is on, off or blinking, and its blink
 * speed. Only the state can change after construction; position and speed are set once. Equality
 * and hashing both use all three fields, so two instances are equal exactly when position, state
 * and speed all match.
 */
package at.draverel.toolkit.led;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@SuppressWarnings("PMD")
public class LedStatus {

    public static enum LedType {
        TOP, BOTTOM, LEFT, MIDDLE, RIGHT;
    }

    public static enum LedState {
        ON, OFF, BLINKING;
    }

    private LedType ledType;
    private LedState ledState;
    private LedBlinkingInterval ledBlinkingInterval;

    public LedStatus(LedType ledType, LedState ledState, LedBlinkingInterval ledBlinkingInterval) {
        this.ledType = ledType;
        this.ledState = ledState;
        this.ledBlinkingInterval = ledBlinkingInterval;
    }

    public LedStatus(LedType ledType, LedState ledState) {
        // Statuses built without a speed get OFF, which also keeps toString from appending a
        // speed.
        this(ledType, ledState, LedBlinkingInterval.OFF);
    }

    public LedType getLedType() {
        return ledType;
    }

    public LedState getLedState() {
        return ledState;
    }

    public void setLedState(LedState ledState) {
        this.ledState = ledState;
    }

    public LedBlinkingInterval getLedBlinkingInterval() {
        return ledBlinkingInterval;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(13, 37).append(ledType).append(ledState).append(
                ledBlinkingInterval).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof LedStatus)) {
            return false;
        }
        if (object == this) {
            return true;
        }

        LedStatus rhs = (LedStatus) object;
        return new EqualsBuilder().append(ledType, rhs.ledType).append(ledState, rhs.ledState)
                .append(ledBlinkingInterval, rhs.ledBlinkingInterval).isEquals();
    }

    @Override
    public String toString() {
        // Prints for example "LEFT, BLINKING, FAST"; when the speed is OFF the third part is
        // dropped, giving "TOP, ON".
        return String.format("%s, %s%s", ledType, ledState,
                ledBlinkingInterval == LedBlinkingInterval.OFF ? "" : ", " + ledBlinkingInterval);
    }
}
