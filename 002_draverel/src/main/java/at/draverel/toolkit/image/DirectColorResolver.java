/*
 * Returns a pixel's raw band samples straight from the raster, ignoring the color model it is
 * given.
 */
package at.draverel.toolkit.image;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class DirectColorResolver implements ColorResolver {

  @Override
  public int[] getColor(ColorModel colorModel, WritableRaster imageRaster, int x, int y) {
    return imageRaster.getPixel(x, y, (int[])null);
  }

}
