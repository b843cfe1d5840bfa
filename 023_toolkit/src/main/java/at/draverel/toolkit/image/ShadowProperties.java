/*
 * Holds fixed settings for a shadow: color, size, alpha, blur flag and angle. The constructor sets
 * them once, and the getters expose them.
 */
package at.draverel.toolkit.image;

import java.awt.Color;

public class ShadowProperties {
    private static final Color DEFAULT_SHADOW_COLOR = Color.BLACK;
    private static final int DEFAULT_SHADOW_SIZE = 5;
    private static final double DEFAULT_SHADOW_ALPHA = 0.5;
    private static final boolean DEFAULT_SHADOW_BLUR = true;
    private static final double DEFAULT_SHADOW_ANGLE = 45D;
    private final Color color;
    private final int size;
    private final double alpha;
    private final boolean blur;
    private final double angle;

    /**
     * Values are stored as given, with no range or null checks.
     */
    public ShadowProperties(Color color, int size, double alpha, boolean blur, double angle) {
        this.color = color;
        this.size = size;
        this.alpha = alpha;
        this.blur = blur;
        this.angle = angle;
    }

    /**
     * The defaults are black, size 5, alpha 0.5, blur on and an angle of 45.
     */
    public ShadowProperties() {
        this(DEFAULT_SHADOW_COLOR, DEFAULT_SHADOW_SIZE, DEFAULT_SHADOW_ALPHA, DEFAULT_SHADOW_BLUR, DEFAULT_SHADOW_ANGLE);
    }

    public Color getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public double getAlpha() {
        return alpha;
    }

    public boolean isBlur() {
        return blur;
    }

    public double getAngle() {
        return angle;
    }

}
