/*
 * Calls operationModeUpdate on the operation-mode situation of every entry in the mapping, in the
 * map's iteration order, without changing the map.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;

import java.util.Map;

public class SituationOperationModeProcessing {
    public static void executeOperationModeUpdate(Map<Integer, AccessPointConfigSituation> apConfigMapping) {
        for (AccessPointConfigSituation situation : apConfigMapping.values()) {
            situation.getOperationModeSituation().operationModeUpdate();
        }
    }
}
