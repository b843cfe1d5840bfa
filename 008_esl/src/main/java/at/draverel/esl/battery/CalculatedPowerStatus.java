/*
 * Pairs a power status with the time it refers to, as an immutable holder whose values are fixed
 * by the constructor.
 */
package at.draverel.esl.battery;

import at.draverel.esl.core.PowerStatus;

import org.joda.time.DateTime;

public class CalculatedPowerStatus {

    private final PowerStatus powerStatus;
    private final DateTime timestamp;

    /**
     * The no-argument form stands for "not yet determined": status UNKNOWN and a null timestamp,
     * so readers of getTimestamp must allow for null.
     */
    public CalculatedPowerStatus() {
        this.powerStatus = PowerStatus.UNKNOWN;
        this.timestamp = null;
    }

    public CalculatedPowerStatus(PowerStatus powerStatus, DateTime timestamp) {
        this.powerStatus = powerStatus;
        this.timestamp = timestamp;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }
}
