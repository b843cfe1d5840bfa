/*
 * Converts integer values to color component arrays and back, and declares four preset
 * four-element colors.
 */
package at.draverel.toolkit.image;

public interface ColorMapping {

  public final int[] WHITE = {255, 255, 255, 0};

  public final int[] BLACK = {0, 0, 0, 255};

  public final int RED[] = {255, 0, 0, 255};

  public final int YELLOW[] = {255, 255, 0, 255};

  public int[] getColor(int value);

  public int getValue(int[] color);

}
