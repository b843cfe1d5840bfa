/*
 * Holds one LED setting for a label (color, blink pattern, and a run time in minutes or a repeat
 * count) and turns it into a string map. The two factory methods fill one of duration or count and
 * set the other to zero. isRepeat reads that split back out. getLEDData writes the enums' numeric
 * codes, not their names.
 */
package at.draverel.esl.flashing;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class BasicLED implements LabelLED {

    public static final int MAX_COUNT = 31;
    public final static int MAX_DURATION = Integer.MAX_VALUE;

    private LEDColor color;
    private LEDPattern pattern;
    private int durationInMinutes;
    private int repeatCount;

    public static BasicLED createWithDuration(LEDColor color, LEDPattern pattern, int durationInMinutes) {
        return new BasicLED(color, pattern, durationInMinutes, 0);
    }

    public static BasicLED createWithCount(LEDColor color, LEDPattern pattern, int repeatCount) {
        return new BasicLED(color, pattern, 0, repeatCount);
    }

    public BasicLED(LEDColor color, LEDPattern pattern, int durationInMinutes, int repeatCount) {
        this.color = color;
        this.pattern = pattern;
        this.durationInMinutes = durationInMinutes;
        this.repeatCount = repeatCount;
    }

    public LEDColor getColor() {
        return color;
    }

    public LEDPattern getPattern() {
        return pattern;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Count mode needs a zero duration and a positive count: createWithCount(c, p, 3) gives true,
     * createWithDuration(c, p, 10) gives false, and a constructor call with both set gives false.
     */
    public boolean isRepeat() {
        return durationInMinutes == 0 && repeatCount > 0;
    }

    @Override
    public Map<String, String> getLEDData() {
        // The type entry is the runtime simple class name, so a subclass reports its own name.
        // YELLOW with PATTERN_2 yields "6" and "2". A null color or pattern throws
        // NullPointerException here.
        return ImmutableMap.<String,String>builder()
                .put("type", getClass().getSimpleName())
                .put("color", String.valueOf(color.getValue()))
                .put("pattern", String.valueOf(pattern.getValue()))
                .put("durationInMinutes", String.valueOf(durationInMinutes))
                .put("repeatCount", String.valueOf(repeatCount))
                .build();
    }

}
