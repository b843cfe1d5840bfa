package at.draverel.esl.battery;

public class BatteryLimits {

    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one, so any positive
     * voltage lies above both limits.
     */
    public static final BatteryLimits NO_LIMIT = new BatteryLimits(Double.MIN_VALUE, Double.MIN_VALUE);

    private final double badLimit;
    private final double lowLimit;

    public BatteryLimits(double badLimit, double lowLimit) {
        this.badLimit = badLimit;
        this.lowLimit = lowLimit;
    }

    public double getBadLimit() {
        return badLimit;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    /**
     * The classification between GOOD and BAD keeps its state inside the band from the bad limit
     * up to the low limit: it falls to BAD below the lower end and returns to GOOD above the upper.
     */
    public double getLowerHysteresis() {
        return badLimit;
    }

    public double getUpperHysteresis() {
        return lowLimit;
    }
}
