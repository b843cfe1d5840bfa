/*
 * Reads the color components of one pixel at x, y from a raster.
 */
package at.draverel.toolkit.image;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public interface ColorResolver {

  public int[] getColor(ColorModel colorModel, WritableRaster imageRaster, int x, int y);

}
