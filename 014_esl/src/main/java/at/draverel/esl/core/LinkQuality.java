package at.draverel.esl.core;

/**
 * The link quality of a label. If the signal quality is below GOOD the label
 * will increase its power consumption.
 */
public enum LinkQuality {

	BAD(0, "Poor signal quality (causes increased power consumption)"),
	AVERAGE(1, "Average signal quality (causes increased power consumption)"),
	GOOD(2, "Good signal quality"),
	PERFECT(3, "Perfect signal quality");

    private final int qualityLevel;
    private final String description;

    LinkQuality(int qualityLevel, String description) {
        this.qualityLevel = qualityLevel;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    /**
     * Looks up by level rather than name. Only 0 to 3 are valid, and anything else throws
     * IllegalArgumentException. Levels must stay unique, or the first declared constant wins.
     */
    public static LinkQuality valueOf(int qualityLevel) {
        for (LinkQuality linkQuality : LinkQuality.values()) {
            if (qualityLevel == linkQuality.qualityLevel) {
                return linkQuality;
            }
        }
        throw new IllegalArgumentException("Invalid link quality level " + qualityLevel);
    }

}
