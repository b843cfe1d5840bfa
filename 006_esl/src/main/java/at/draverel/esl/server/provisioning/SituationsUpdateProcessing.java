/*
 * Reconciles the stored access point configurations with a caller-owned map of per-AP situations,
 * then moves each situation through init, update and the online/offline decision.
 * executeSituationsUpdate first syncs the map with the configuration dataset. Syncing adds,
 * retargets, clears and drops entries. Each situation that has a target configuration then takes
 * either the manual path or the automatic path (init, an optional update, then processAutoConfig).
 * Outcomes go to periodic().handled, and configs are marked old so a change is acted on only once.
 * The ProvisioningSituationHelper built here shares this class's logger, info dataset and query
 * object.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointConfigurationDataset;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.util.AccessPointUpdate;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionMode;
import at.draverel.esl.server.provisioning.decisionlogic.TargetConfigValidity;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.esl.server.provisioning.resolution.CentralizedResolution;
import at.draverel.esl.server.provisioning.resolution.ManualResolution;
import at.draverel.esl.server.provisioning.resolution.OtherResolution;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.esl.server.provisioning.situation.InitResult;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SituationsUpdateProcessing {
    private static final ESLLogger logger = ESLLogger.getLogger(SituationsUpdateProcessing.class);

    private final AccessPointProvisioningQueries apProvisioningQueries;
    private final AccessPointInfoDataset infoDataset;
    private final ProvisioningModule provisioningModule;
    private final ProvisioningSituationHelper situationsHelper;

    public SituationsUpdateProcessing(ProvisioningModule provisioningModule, AccessPointProvisioningQueries apProvisioningQueries, AccessPointInfoDataset infoDataset) {
        this.provisioningModule = provisioningModule;
        this.apProvisioningQueries = apProvisioningQueries;
        this.infoDataset = infoDataset;
        situationsHelper = new ProvisioningSituationHelper(logger, infoDataset, apProvisioningQueries);
    }

    /**
     * The sync runs first so that an AP configured since the last call is handled in this same
     * pass. The map is changed in place.
     */
    public void executeSituationsUpdate(Map<Integer, AccessPointConfigSituation> apConfigMapping,
                                        AccessPointConfigurationDataset configDataset,
                                        EnvironmentProperties environmentProperties,
                                        Transaction<?> transaction) {
        addOrUpdateSituationsBasedOnConfigurations(configDataset, apConfigMapping, transaction);
        for (AccessPointConfigSituation situation : apConfigMapping.values()) {
            // Validity and context are reset on every pass, so flags such as wasUpdateSuccessful
            // reflect only an update made in this pass.
            situation.clearValidity();
            situation.context().clear();
            if (!situation.isTargetConfigurationPresent()) {
                continue;
            }
            // Captured before any later step can mark configs old, and passed to processAutoConfig
            // as inNeedOfUpdate. Without a current configuration it is false even when the target
            // is new.
            boolean isAnyConfigNew = situation.isCurrentConfigurationPresent() && situation.isAnyConfigNew();
            if (isAnyConfigNew) {
                situation.updatePeriodic();
            }

            // Manual decision mode skips init, setup and update entirely.
            if (situation.getDecisionMode() == DecisionMode.MANUAL) {
                processManualConfig(situation, environmentProperties);
                continue;
            }

            // Stays NOT_NEEDED when there is no current configuration, or when nothing is new and
            // authentication did not fail.
            InitResult res = InitResult.NOT_NEEDED;
            if (situation.isCurrentConfigurationPresent() && (situation.isAnyConfigNew() || situation.didAuthenticationFail())) {
                res = situation.initHandler().perform();
                // A failed init takes the AP offline, marks both configs old and reports
                // INITIALIZATION_FAILED to periodic. The check below then skips the auto-config
                // step for this pass.
                if (res == InitResult.FAILED) {
                    situationsHelper.goOffline(situation, environmentProperties, OtherResolution.INITIALIZATION_FAILED);
                    situation.setBothConfigsToOld();
                    situation.periodic().handled(OtherResolution.INITIALIZATION_FAILED, isAnyConfigNew);
                }
            }

            // NOT_ALLOWED also skips the auto-config step, but it does not take the AP offline or
            // mark configs old. A situation with discovery disabled gets no further handling here.
            if (res != InitResult.FAILED && res != InitResult.NOT_ALLOWED && situation.isDiscoveryEnabled()) {
                TargetConfigValidity targetConfigValidity = situation.getTargetConfigurationValidity();
                boolean canUpdate = situation.canUpdate();
                boolean serverSideRequiresUpdate = situation.isCurrentConfigurationPresent() && situation.requireConfigUpdateDueCommonSettingsChange();
                // setup() is evaluated last, so it runs only when an update is allowed, something
                // is new or common settings changed, and the target is not NOT_VALID. If setup
                // returns false, no update is attempted.
                if (canUpdate && (isAnyConfigNew || serverSideRequiresUpdate) &&
                        targetConfigValidity != TargetConfigValidity.NOT_VALID &&
                        situation.setup()) {
                    situation.update();
                }
                // Runs whether or not an update was attempted. It reads the update outcome through
                // context().wasUpdateSuccessful.
                processAutoConfig(situation, environmentProperties, isAnyConfigNew, serverSideRequiresUpdate, canUpdate, targetConfigValidity);
            }
        }
    }

    /**
     * Every AP in the dataset gets a situation. An existing situation takes the new target only
     * when the target differs.
     */
    private void addOrUpdateSituationsBasedOnConfigurations(AccessPointConfigurationDataset configDataset, Map<Integer, AccessPointConfigSituation> apConfigMapping, Transaction<?> transaction) {
        // Collects the ids present in the dataset. removeExpiredSituationMappings uses them to
        // spot situations whose AP is no longer configured.
        Set<Integer> configuredAps = new TreeSet<>();
        try {
            for (AccessPointConfiguration apc : configDataset.queryAll(transaction)) {
                configuredAps.add(apc.getAccessPointId());
                AccessPointConfigSituation situation = apConfigMapping.get(apc.getAccessPointId());
                if (situation == null) {
                    AccessPointTypeModules currentApm = provisioningModule.getAccessPointTypeModules(apc.getAccessPointId());
                    BasicConfigHolder newTargetConfig = BasicConfigHolder.createFrom(apc);
                    logger.info("Initial update for AP = %d configuration: %s.", apc.getAccessPointId(), newTargetConfig.toString());
                    situation = new AccessPointConfigSituation(currentApm, infoDataset, newTargetConfig);
                    apConfigMapping.put(apc.getAccessPointId(), situation);
                } else {
                    BasicConfigHolder newTarget = BasicConfigHolder.createFrom(apc);
                    // When the dataset row matches the current target, the situation is left
                    // untouched.
                    if (situation.anyDifferentFromTarget(newTarget)) {
                        logger.info("Updating AP = %d configuration: %s.", newTarget.getApId(), newTarget.toString());
                        situation.overtakeTarget(newTarget);
                    }
                }
            }
            // This sits inside the try, so if queryAll throws, no mapping is cleared or removed in
            // this pass.
            removeExpiredSituationMappings(configuredAps, apConfigMapping);
        } catch (DatasetException de) {
            // The error is only logged. The caller goes on to process the map as it stood.
            logger.error("Error querying AccessPointConfigurationDataset.", de.getMessage());
            logger.logExceptionIfDebugEnabled(de);
        }
    }

    /**
     * inNeedOfUpdate is the isAnyConfigNew value captured before init and update.
     * serverSideUpdateRequired is true only when a current configuration exists and common
     * settings changed.
     */
    private void processAutoConfig(AccessPointConfigSituation situation, EnvironmentProperties environmentProperties,
                                   boolean inNeedOfUpdate, boolean serverSideUpdateRequired, boolean canUpdate,
                                   TargetConfigValidity targetConfigValidity) {
        if (situation.isCurrentConfigurationPresent()) {
            // When periodic handling is due and not yet disabled, the AP is taken offline
            // directly, without the mustChangeToOffline check, under UNRESOLVABLE. Periodic is
            // then disabled, and only the target is marked old. When periodic is already disabled,
            // nothing happens.
            if (situation.periodic().requiresHandling()) {
                if (!situation.periodic().isDisabled()) {
                    situation.setOffline();
                    situation.makeAccessPointServiceGoOffline(infoDataset, environmentProperties);
                    situationsHelper.logOffline(situation, CentralizedResolution.UNRESOLVABLE);
                    situation.periodic().disable();
                    situation.setTargetConfigToOld();
                    situation.accessPointDoNotRequireReinit();
                }
            } else {
                // A successful update in this pass lets the situation decide between online and
                // offline under SUCCESSFUL_UPDATE.
                if (situation.context().wasUpdateSuccessful()) {
                    situationsHelper.situationOnlineOfflineLogic(situation, CentralizedResolution.SUCCESSFUL_UPDATE, environmentProperties);
                    situation.setBothConfigsToOld();
                    situation.accessPointDoNotRequireReinit();
                    situation.periodic().handled(CentralizedResolution.SUCCESSFUL_UPDATE, situation.isAnyConfigNew());
                } else {
                    if(situation.isAnyConfigNew()) {
                        // A new config whose target is NOT_VALID goes offline under
                        // TARGET_CONFIG_NOT_VALID. No update was attempted in that case.
                        if (targetConfigValidity == TargetConfigValidity.NOT_VALID) {
                            situationsHelper.goOffline(situation, environmentProperties, CentralizedResolution.TARGET_CONFIG_NOT_VALID);
                            situation.setBothConfigsToOld();
                            situation.accessPointDoNotRequireReinit();
                            situation.periodic().handled(CentralizedResolution.TARGET_CONFIG_NOT_VALID, situation.isAnyConfigNew());
                        } else if (inNeedOfUpdate || serverSideUpdateRequired) {
                            if (canUpdate) {
                                situationsHelper.goOffline(situation, environmentProperties, CentralizedResolution.UPDATE_FAILED);
                                situation.setBothConfigsToOld();
                                situation.accessPointDoNotRequireReinit();
                                situation.periodic().handled(CentralizedResolution.UPDATE_FAILED, situation.isAnyConfigNew());
                            } else {
                                situationsHelper.goOffline(situation, environmentProperties, CentralizedResolution.AUTOCONFIG_NOT_ENABLED);
                                situation.setBothConfigsToOld();
                                situation.accessPointDoNotRequireReinit();
                            }
                        } else {
                            // Something is new but no update was needed, so the usual
                            // online/offline decision runs under UPDATE_NOT_NEEDED.
                            situationsHelper.situationOnlineOfflineLogic(situation, CentralizedResolution.UPDATE_NOT_NEEDED, environmentProperties);
                            situation.setBothConfigsToOld();
                            situation.accessPointDoNotRequireReinit();
                            situation.periodic().handled(CentralizedResolution.UPDATE_NOT_NEEDED, situation.isAnyConfigNew());
                        }
                    } else if (serverSideUpdateRequired) {
                        if (canUpdate) {
                            situationsHelper.goOffline(situation, environmentProperties, CentralizedResolution.UPDATE_FAILED);
                            situation.setBothConfigsToOld();
                            situation.accessPointDoNotRequireReinit();
                            situation.periodic().handled(CentralizedResolution.UPDATE_FAILED, situation.isAnyConfigNew());
                        } else {
                            situationsHelper.goOffline(situation, environmentProperties, CentralizedResolution.AUTOCONFIG_NOT_ENABLED);
                            situation.accessPointDoNotRequireReinit();
                            situation.setBothConfigsToOld();
                        }
                    } else if (situation.accessPointsRequireReinit()) {
                        situationsHelper.situationOnlineOfflineLogic(situation, OtherResolution.ACCESS_POINT_REINIT_REQUIRED, environmentProperties);
                        situation.accessPointDoNotRequireReinit();
                    }
                }
            }
        } else {
            // No current configuration means the AP was not discovered. It is taken offline once,
            // while the target is new, and marking the target old stops this from repeating on
            // later passes.
            if (situation.isTargetConfigNew()) {
                situation.setOffline();
                situation.makeAccessPointServiceGoOffline(infoDataset, environmentProperties);
                situationsHelper.logOffline(situation, CentralizedResolution.NOT_DISCOVERED);
                situation.setTargetConfigToOld();
                situation.periodic().handled(CentralizedResolution.NOT_DISCOVERED, true);
            }
        }
    }

    /**
     * Chooses by target validity. MANUAL_BASIC writes the online record itself, MANUAL_ID_ONLY
     * goes through goOnline, and any other validity goes offline. Each branch acts only when
     * something is new or reinit is required.
     */
    private void processManualConfig(AccessPointConfigSituation situation, EnvironmentProperties env) {
        TargetConfigValidity validity = situation.getTargetConfigurationValidity();
        if (validity == TargetConfigValidity.MANUAL_BASIC) {
            if (situation.isTargetConfigNew() || situation.accessPointsRequireReinit()) {
                // Online is set unconditionally here. The record asks for the service to be
                // initialized, unlike ProvisioningSituationHelper.goOnline.
                situation.setOnline();
                AccessPointUpdate.Builder builder = new AccessPointUpdate.Builder();
                builder.accessPointId(situation.getApId()).serviceAddress(situation.createServiceAddress(env));
                builder.isPermanentlyOffline(false).serviceToBeInitialized(true).autoConfig(situation.canUpdate());
                builder.thinMode(situation.isThinModeEnabled());
                infoDataset.updateAccessPoint(builder.build());
                situationsHelper.logOnline(situation, ManualResolution.BASIC);
                situation.setBothConfigsToOld();
                situation.accessPointDoNotRequireReinit();
            } else {
                // Nothing new, so both configs are marked old and the AP state is left as it is.
                situation.setBothConfigsToOld();
            }
        } else if (validity == TargetConfigValidity.MANUAL_ID_ONLY) {
            // With a current configuration, either config being new triggers the change. Without
            // one, only a new target does. goOnline still writes only when mustChangeToOnline
            // holds.
            if (situation.isCurrentConfigurationPresent()) {
                if (situation.isAnyConfigNew() || situation.accessPointsRequireReinit()) {
                    situationsHelper.goOnline(situation, env, ManualResolution.ID_ONLY);
                    situation.setBothConfigsToOld();
                    situation.accessPointDoNotRequireReinit();
                }
            } else {
                if (situation.isTargetConfigNew() || situation.accessPointsRequireReinit()) {
                    situationsHelper.goOnline(situation, env, ManualResolution.ID_ONLY);
                    situation.setBothConfigsToOld();
                    situation.accessPointDoNotRequireReinit();
                }
            }
        } else {
            // Any other validity takes the AP offline under TARGET_CONFIG_NOT_VALID when the
            // target is new, the current config is new, or reinit is required.
            if (situation.isTargetConfigNew() ||
                    (situation.isCurrentConfigurationPresent() && situation.isCurrentConfigNew()) ||
                    situation.accessPointsRequireReinit()) {
                situation.setOffline();
                situation.makeAccessPointServiceGoOffline(infoDataset, env);
                situationsHelper.logOffline(situation, ManualResolution.TARGET_CONFIG_NOT_VALID);
                situation.setBothConfigsToOld();
                situation.accessPointDoNotRequireReinit();
            }
        }
    }

    private void removeExpiredSituationMappings(Set<Integer> configuredAps,
                                                Map<Integer, AccessPointConfigSituation> apConfigMapping) {
        // Read once, so every situation's expiry is checked against the same instant.
        long currentTimeInMillis = System.currentTimeMillis();
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer, AccessPointConfigSituation>> iterator = apConfigMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AccessPointConfigSituation> entry = iterator.next();
            AccessPointConfigSituation situation = entry.getValue();
            // An AP no longer in the dataset has its target cleared and any stored problem unset.
            if (!configuredAps.contains(entry.getKey())) {
                situation.clearTargetAndReset();
                apProvisioningQueries.unsetProblem(entry.getKey());
            }

            // Expiry of the current configuration is checked for every entry, whether or not the
            // AP is still configured.
            situation.clearCurrentIfExpired(currentTimeInMillis);

            // An entry is dropped only once the situation reports empty. An unconfigured AP whose
            // current configuration has not expired therefore stays in the map.
            if (situation.isEmpty()) {
                logger.info("Removing situation mapping for AP = %d.", entry.getKey());
                iterator.remove();
            }
        }
    }
}
