package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;

/**
 * Two-color mapping: pixel value 0 selects the base color and every other value selects the top
 * color.
 */
public abstract class DualColorMapping implements ColorMapping {

   private int[] baseColorComponents;


   private int[] topColorComponents;

   /**
    * Creates a new instance of {@link DualColorMapping} on a white base color.
    *
    * @param topColorComponents
    *           the component values for the top color
    */
   public DualColorMapping(final int[] topColorComponents)
   {
      // WHITE is the base, so only the top color varies between subclasses.
      this(WHITE, topColorComponents);
   }

   /**
    * Creates a new instance of {@link DualColorMapping}.
    *
    * @param baseColorComponents
    *           the component values for the base color
    * @param topColorComponents
    *           the component values for the top color
    */
   protected DualColorMapping(final int[] baseColorComponents, final int[] topColorComponents)
   {
      this.baseColorComponents = baseColorComponents;
      this.topColorComponents = topColorComponents;
   }

   /**
    * @see ColorMapping#getColor(int)
    */
   public int[] getColor(final int value)
   {
      // Any nonzero value, including negative ones, selects the top color.
      return value == 0 ? baseColorComponents : topColorComponents;
   }

   /**
    * @see ColorMapping#getValue(int[])
    */
   public int getValue(final int[] color)
   {
      // A single-component color always reads as 0, the base color.
      if (color.length == 1)
      {
         return 0;
      }

      // Only the first three components are compared, so alpha is ignored. Any color other than
      // the top color, not only the base, reads as 0.
      if (color.length == 3 || color.length == 4)
      {
         return color[0] == topColorComponents[0] && color[1] == topColorComponents[1] && color[2] == topColorComponents[2] ? 1 : 0;
      }

      // Color arrays of length 2 or more than 4 are rejected here.
      throw new RuntimeException("No color mapping available"); //$NON-NLS-1$
   }

}
