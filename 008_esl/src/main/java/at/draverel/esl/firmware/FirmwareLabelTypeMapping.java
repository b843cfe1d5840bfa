package at.draverel.esl.firmware;

import at.draverel.esl.core.labeltype.LabelType;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

/**
 * Class mapping firmware names to label types.
 */
public enum FirmwareLabelTypeMapping {

    /**
     * A single enum constant makes this a singleton whose table is filled once, when the class
     * initializes.
     */
    INSTANCE;

    private final Multimap<String, LabelType> mapping = HashMultimap.create();

    /**
     * One firmware name serves several label types; for example, imago-g1-2.7 covers three.
     * HashMultimap ignores a repeated name/type pair.
     */
    private FirmwareLabelTypeMapping() {
        mapping.put("imago-g1-2.0", LabelType.BATTERY_200);
        mapping.put("imago-g1-2.0", LabelType.BATTERY_200_FLIPPED);
        mapping.put("imago-g1-2.7", LabelType.BATTERY_270);
        mapping.put("imago-g1-2.7", LabelType.BATTERY_270_FLIPPED);
        mapping.put("imago-g1-2.7", LabelType.BATTERY_270_BILLA);
        mapping.put("imago-g1-4.4", LabelType.BATTERY_441);
        mapping.put("imago-g1-4.4", LabelType.BATTERY_441_FLIPPED);
        mapping.put("imago-g1-7.4", LabelType.BATTERY_740);
        mapping.put("imago-g1-7.4", LabelType.BATTERY_740_FLIPPED);
    }

    private Collection<LabelType> getLabelTypes(final String firmwareName) {
        // An unknown name gives an empty collection, never null. The result is a live view of the
        // mapping, so callers must not modify it.
        return mapping.get(firmwareName);
    }

    /**
     * Returns a collection of all label types to which the specified firmware name is mapped.
     *
     * @param firmwareName the firmware name for which to return the label types
     * @return a collection of label types
     */
    public static Collection<LabelType> getLabelTypesForFirmwareName(final String firmwareName) {
        return INSTANCE.getLabelTypes(firmwareName);
    }

}
