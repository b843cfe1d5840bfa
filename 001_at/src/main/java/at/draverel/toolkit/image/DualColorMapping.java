/*
 * Maps between raw values and two colors: 0 becomes the base color, any other raw value becomes
 * the top color, and a color maps back to 1 or 0. The one-argument constructor takes
 * ColorMapping.WHITE as the base.
 */
package at.draverel.toolkit.image;

public abstract class DualColorMapping implements ColorMapping {

    private int[] baseColorComponents;
    private int[] topColorComponents;

    public DualColorMapping(int[] topColorComponents){
        this(ColorMapping.WHITE, topColorComponents);
    }

    public DualColorMapping(int[] baseColorComponents, int[] topColorComponents){
        this.baseColorComponents = baseColorComponents;
        this.topColorComponents  = topColorComponents;
    }

    @Override
    public int[] getColor(int raw) {
        return raw == 0 ? baseColorComponents : topColorComponents;
    }

    @Override
    public int getValue(int[] color) {
        // A one-component color always gives 0. For three or four components only the first three
        // are compared, so alpha is ignored: with top {255,0,0}, {255,0,0,128} gives 1 and
        // {254,0,0} gives 0. Any other length throws.
        if(color.length == 1){
            return 0;
        }else if(color.length == 3 || color.length == 4){
            if( color[0] == topColorComponents[0] &&
                color[1] == topColorComponents[1] &&
                color[2] == topColorComponents[2]){
                return 1;
            }else{
                return 0; // consider all other colors as base color
            }
        }else{
            throw new RuntimeException("No color mapping available");
        }
    }
}
