/*
 * Maps numeric access point ids to an AccessPointType by checking which id range of a
 * singleton-held map contains the id, and maps a type back to its ranges. Because the three ranges
 * do not overlap, HashMap's unspecified iteration order cannot change which type an id resolves
 * to.
 */
package at.draverel.esl.core.accesspoint;

import at.draverel.toolkit.Range;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum AccessPointTypeMapping {

    INSTANCE;

    private final Map<Range<Integer>, AccessPointType> accessPointTypeMapping = new HashMap<>();

    private AccessPointTypeMapping() {
        accessPointTypeMapping.put(new Range<Integer>(1000, 9999), AccessPointType.SIMULATED);
        accessPointTypeMapping.put(new Range<Integer>(10000, 65535), AccessPointType.WELRILIX);
        accessPointTypeMapping.put(new Range<Integer>(65536, 131071), AccessPointType.LANCOM);
    }

    private AccessPointType getTypeForAccessPointId(int accessPointId) {
        for (Map.Entry<Range<Integer>, AccessPointType> entry : accessPointTypeMapping.entrySet()) {
            if (entry.getKey().contains(accessPointId)) {
                return entry.getValue();
            }
        }
        // Ids outside every range, including negatives, zero and anything above 131071, fall back
        // to WELRILIX.
        return AccessPointType.WELRILIX;
    }

    public static AccessPointType getType(int accessPointId) {
        return INSTANCE.getTypeForAccessPointId(accessPointId);
    }

    /**
     * Collects every range mapped to the given type into a new set, so LANCOM gives the single
     * range 65536 to 131071; a type with no range gives an empty set.
     */
    public static Set<Range<Integer>> getCodesForType(AccessPointType accessPointType) {
        Set<Range<Integer>> codes = new HashSet<>();
        for (Map.Entry<Range<Integer>, AccessPointType> entry : INSTANCE.accessPointTypeMapping.entrySet()) {
            if (entry.getValue() == accessPointType) {
                codes.add(entry.getKey());
            }
        }
        return codes;
    }
}
