/*
 * Reads a pixel's data element from the raster and lets the color model turn it into red, green,
 * blue and alpha values, in that order.
 */
package at.draverel.toolkit.image;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class IndexedColorResolver implements ColorResolver {

  @Override
  public int[] getColor(ColorModel colorModel, WritableRaster imageRaster, int x, int y) {
    final Object pixel = imageRaster.getDataElements(x, y, null);
    return new int[] {colorModel.getRed(pixel), colorModel.getGreen(pixel), colorModel.getBlue(pixel),
        colorModel.getAlpha(pixel)};
  }

}
