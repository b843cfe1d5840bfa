/*
 * Resolves an access point id to its type through a table of id ranges held by a single enum
 * instance, and lists the ranges registered for a type. The table is filled once in the
 * constructor and only read afterwards.
 */
package at.draverel.esl.core.accesspoint;

import at.draverel.toolkit.Range;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum AccessPointTypeMapping {
    INSTANCE;

    private final Map<Range<Integer>, AccessPointType> accessPointTypeMapping = new HashMap<Range<Integer>, AccessPointType>();

    /**
     * The ranges are declared without overlap, so 9500 lies only in 9000 to 9999 and maps to
     * SIMULATED_THIN_AP, and the unordered HashMap iteration in the lookup cannot pick a different
     * entry.
     */
    private AccessPointTypeMapping() {
        accessPointTypeMapping.put(new Range<Integer>(1000, 8999), AccessPointType.SIMULATED);
        accessPointTypeMapping.put(new Range<Integer>(9000, 9999), AccessPointType.SIMULATED_THIN_AP);
        accessPointTypeMapping.put(new Range<Integer>(10000, 49999), AccessPointType.WELRILIX);
        accessPointTypeMapping.put(new Range<Integer>(50000, 65535), AccessPointType.USB_AP);
        accessPointTypeMapping.put(new Range<Integer>(65536, 131071), AccessPointType.LANCOM);
    }

    /**
     * Scans the entries until a range contains the id and returns that range's type; 70000
     * resolves to LANCOM.
     */
    private AccessPointType getTypeForAccessPointId(int accessPointId) {
        for (Map.Entry<Range<Integer>, AccessPointType> entry : accessPointTypeMapping.entrySet()) {
            if (entry.getKey().contains(accessPointId)) {
                return entry.getValue();
            }
        }

        // An id matched by no range, such as 500, is treated as WELRILIX.
        return AccessPointType.WELRILIX;
    }

    public static AccessPointType getType(int accessPointId) {
        return INSTANCE.getTypeForAccessPointId(accessPointId);
    }

    /**
     * Returns a new mutable set holding only the explicit ranges. The fallback ids that resolve to
     * WELRILIX are not included.
     */
    public static Set<Range<Integer>> getCodesForType(AccessPointType accessPointType) {
        // LANCOM returns the single range 65536 to 131071, and WELRILIX returns only 10000 to
        // 49999.
        Set<Range<Integer>> codes = new HashSet<Range<Integer>>();

        for (Map.Entry<Range<Integer>, AccessPointType> entry : INSTANCE.accessPointTypeMapping.entrySet()) {
            if (entry.getValue() == accessPointType) {
                codes.add(entry.getKey());
            }
        }

        return codes;
    }
}
