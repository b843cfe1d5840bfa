/*
 * Applies each access point type's discovery setting to its discovery and configuration modules.
 * It also merges discovery search results into the per-access-point situation map owned by
 * ProvisioningModule. The map is keyed by access point id and changed in place. An unknown id gets
 * a new situation, and a known id gets either a new current configuration or a refreshed discovery
 * time.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.provisioning.discovery.SearchResult;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Map;

public class DiscoveryModuleProcessing {

    private static final ESLLogger logger = ESLLogger.getLogger(DiscoveryModuleProcessing.class);

    private final AccessPointInfoDataset infoDataset;

    public DiscoveryModuleProcessing(AccessPointInfoDataset infoDataset) {
        this.infoDataset = infoDataset;
    }

    /**
     * Visits every registered type; a type with no settings yet is left untouched.
     */
    public void startOrStopExecutionOfModules(Map<AccessPointType, AccessPointTypeModules> apType2ModulesMapping) {
        for (AccessPointTypeModules apm : apType2ModulesMapping.values()) {
            startOrStopExecutionOfModules(apm);
        }
    }

    public void processDiscovery(Map<Integer, AccessPointConfigSituation> apConfigMapping, Map<AccessPointType, AccessPointTypeModules> apType2ModulesMapping) {
        for (AccessPointTypeModules apm : apType2ModulesMapping.values()) {
            executeModuleDiscoverySteps(apConfigMapping, apm);
        }
    }

    /**
     * Starts modules that are not running when discovery is enabled and stops running ones when it
     * is disabled. Once the state matches the setting, repeated calls in each cycle change
     * nothing.
     */
    private void startOrStopExecutionOfModules(AccessPointTypeModules apm) {
        if (apm.getLatestSettings() != null) {
            if (apm.getLatestSettings().isDiscoveryEnabled()) {
                if (!apm.discoveryModule.isRunning()) {
                    apm.discoveryModule.start();
                }
                if (!apm.configModule.isRunning()) {
                    apm.configModule.start();
                }
            } else {
                if (apm.discoveryModule.isRunning()) {
                    apm.discoveryModule.stop();
                }
                if (apm.configModule.isRunning()) {
                    apm.configModule.stop();
                }
            }
        }
    }

    private void executeModuleDiscoverySteps(Map<Integer, AccessPointConfigSituation> apConfigMapping, AccessPointTypeModules apm) {
        // Each type's search runs once per call, and its found access points are matched to
        // situations by the id in their basic configuration.
        SearchResult result = apm.discoveryModule.search();

        for (BaseExtConfigHolder extConfig : result.foundAccessPoints()) {

            AccessPointConfigSituation situation = apConfigMapping.get(extConfig.getBasicConfig().getApId());
            // First sighting of an id: the situation is built from the discovered data, and no
            // comparison with an older configuration is made in this pass.
            if (situation == null) {
                /* no situation for this AP yet */
                logger.info("Initial update for AP = %d from discovery data: %s.", extConfig.getBasicConfig().getApId(),
                    extConfig.toString());
                situation = new AccessPointConfigSituation(apm, infoDataset, extConfig);
                apConfigMapping.put(extConfig.getBasicConfig().getApId(), situation);
                continue;
            }
            // When likelyDiscoveredAfterLastUpdate returns false, the result is skipped entirely
            // and neither the configuration nor the discovery time is touched.
            if (situation.likelyDiscoveredAfterLastUpdate(extConfig)) {
                /* discovered AP is newer */
                if (situation.anyDifferentFromCurrent(extConfig)) {
                    /* and different */
                    if (situation.getCurrentConfig() != null) {
                        // The previous current configuration is logged only when one exists, just
                        // before it is replaced.
                        logger.info("AP = %d, current data: %s.", extConfig.getBasicConfig().getApId(),
                            situation.getCurrentConfig().toString());
                    }
                    logger.info("Updating AP = %d from discovery data: %s.", extConfig.getBasicConfig().getApId(),
                        extConfig.toString());
                    situation.setNewCurrent(extConfig);
                    // Skips to the next found access point. Data equal to the current
                    // configuration instead reaches the else branch, which only records its
                    // discovery time.
                    continue;
                } else {
                    /* or same as the current config */
                    situation.setCurrentDiscoveryTime(extConfig.getDiscoveryTime());
                }

            }
        }
    }

}
