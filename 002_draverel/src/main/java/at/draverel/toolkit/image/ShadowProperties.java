package at.draverel.toolkit.image;

import java.awt.Color;
import java.awt.Paint;

/**
 * Immutable shadow settings. Defaults are black, size 5, alpha 0.5, blurred, angle 45.0.
 */
public class ShadowProperties {

  private static final Color DEFAULT_SHADOW_COLOR = Color.BLACK;

  private static final int DEFAULT_SHADOW_SIZE = 5;

  private static final double DEFAULT_SHADOW_ALPHA = .5;

  private static final boolean DEFAULT_SHADOW_BLUR = true;

  private static final double DEFAULT_SHADOW_ANGLE = 45.0;

  /**
   * Typed as Paint, so any paint can be used, not only a Color.
   */
  private final Paint color;
  private final int size;
  private final double alpha;
  private final boolean blur;
  private final double angle;

  /**
   * Creates shadow properties with explicit properties.
   *
   * @param color
   *          the color of the shadow
   * @param size
   *          the size of the shadow
   * @param alpha
   *          the transparency of the shadow
   * @param blur
   *          whether the shadow is blurred
   * @param angle
   *          the angle of the shadow
   */
  public ShadowProperties(Paint color, int size, double alpha, boolean blur, double angle) {
    // Values are stored as given, with no range checks on size, alpha or angle.
    this.color = color;
    this.size = size;
    this.alpha = alpha;
    this.blur = blur;
    this.angle = angle;
  }

  /**
   * Creates shadow properties with default values.
   */
  public ShadowProperties() {
    this(DEFAULT_SHADOW_COLOR, DEFAULT_SHADOW_SIZE, DEFAULT_SHADOW_ALPHA, DEFAULT_SHADOW_BLUR, DEFAULT_SHADOW_ANGLE);
  }

  /**
   * Returns the color of the shadow.
   *
   * @return the color of the shadow
   */
  public Paint getColor() {
    return color;
  }

  /**
   * Returns the size of the shadow.
   *
   * @return the size of the shadow
   */
  public int getSize() {
    return size;
  }

  /**
   * Returns the transparency of the shadow.
   *
   * @return the transparency of the shadow
   */
  public double getAlpha() {
    return alpha;
  }

  /**
   * Returns whether the shadow is blurred.
   *
   * @return whether the shadow is blurred
   */
  public boolean isBlur() {
    return blur;
  }

  /**
   * Returns the angle of the shadow.
   *
   * @return the angle of the shadow
   */
  public double getAngle() {
    return angle;
  }

}
