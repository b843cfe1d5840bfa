/*
 * Maps between pixel colors and small integer codes by searching an ordered list of
 * BitColorMapping entries, which subclasses fix through the constructor.
 */
package at.draverel.toolkit.image;

import com.google.common.collect.Lists;

import java.util.List;

public abstract class NBitColorMapping implements ColorMapping {

    private final List<BitColorMapping> mappings;

    protected NBitColorMapping(BitColorMapping... mappings) {
        this.mappings = Lists.newArrayList(mappings);
    }

    @Override
    public int[] getColor(int value) {
        // Linear search by code; the first entry with that code wins, and an unknown code throws.
        for(BitColorMapping entry : mappings) {
            int mappingValue = entry.getValue();
            if(mappingValue == value) {
                return entry.getColorMapping();
            }
        }
        throw new RuntimeException("No color mapping available");
    }
    
    @Override
    public int getValue(int[] color) {
        // A one-component pixel, a pixel of another length, or a color matching no entry all yield
        // code 0. For three or four components only the first three are compared, so alpha is
        // ignored.
        if(color.length == 1) {
            return 0;
        }
        if(color.length == 3 || color.length == 4) {
            for(BitColorMapping entry : mappings) {
                int[] mapping = entry.getColorMapping();
                if(color[0] == mapping[0] && color[1] == mapping[1] && color[2] == mapping[2]) {
                    return entry.getValue();
                }
            }
        }
        return 0;
    }

}
