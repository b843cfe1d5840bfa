/*
 * Decides whether one access point's situation should switch online or offline, and applies that
 * switch. situationOnlineOfflineLogic picks goOnline or goOffline by
 * canComeOnlineWithCurrentSituation. Each of those first checks its must-change predicate, so
 * nothing is written when no change is needed. Going online writes an AccessPointUpdate to the
 * info dataset and clears the AP's problem. Going offline asks the situation to take the service
 * down and records the resolution's problem. Both paths log the AP id, config type and resolution
 * description.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.util.AccessPointUpdate;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.esl.server.provisioning.resolution.SituationResolution;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.toolkit.log.ESLLogger;

public class ProvisioningSituationHelper {
    private static final String LOG_ONLINE = "AP %d went ONLINE, config-type %s, with resolution %s.";
    private static final String LOG_OFFLINE = "AP %d went OFFLINE, config-type %s, with resolution %s.";

    private final ESLLogger logger;
    private final AccessPointInfoDataset infoDataset;
    private final AccessPointProvisioningQueries apProvisioningQueries;

    public ProvisioningSituationHelper(ESLLogger logger, AccessPointInfoDataset infoDataset, AccessPointProvisioningQueries apProvisioningQueries) {
        this.logger = logger;
        this.infoDataset = infoDataset;
        this.apProvisioningQueries = apProvisioningQueries;
    }

    /**
     * True when the basic current config changed, or the last status is UNKNOWN or ONLINE. For
     * example, with last status OFFLINE and no config change this is false, so goOffline writes no
     * problem and logs nothing.
     */
    boolean mustChangeToOffline(AccessPointConfigSituation situation) {
        return situation.didBasicCurrentConfigChange()
                || situation.lastStatus() == Status.UNKNOWN
                || situation.lastStatus() == Status.ONLINE;
    }

    /**
     * Unlike the offline check, this can be true while the AP is already ONLINE. That happens
     * after a successful update that requires reinit, or when the access points require reinit,
     * and then the info dataset record is rewritten.
     */
    boolean mustChangeToOnline(AccessPointConfigSituation situation) {
        return situation.didBasicCurrentConfigChange()
                || situation.lastStatus() == Status.UNKNOWN
                || situation.lastStatus() == Status.OFFLINE
                || (situation.context().wasUpdateSuccessful() && situation.context().updateRequiresReinit())
                || situation.accessPointsRequireReinit();
    }

    void goOffline(AccessPointConfigSituation situation, EnvironmentProperties env, SituationResolution resolution) {
        if (mustChangeToOffline(situation)) {
            situation.setOffline();
            situation.makeAccessPointServiceGoOffline(infoDataset, env);
            logOffline(situation, resolution);
        }
    }

    /**
     * The problem is stored before logging. SituationsUpdateProcessing also calls this directly
     * after taking an AP offline itself, which skips mustChangeToOffline.
     */
    void logOffline(AccessPointConfigSituation situation, SituationResolution resolution) {
        apProvisioningQueries.setProblem(resolution.getProblem(), situation.getApId());
        logger.info(LOG_OFFLINE, situation.getApId(), resolution.getConfigType(), resolution.getDescription());
    }

    /**
     * Clears any stored problem for the AP. The manual-basic path in SituationsUpdateProcessing
     * calls this directly, without the mustChangeToOnline check.
     */
    void logOnline(AccessPointConfigSituation situation, SituationResolution resolution) {
        apProvisioningQueries.unsetProblem(situation.getApId());
        logger.info(LOG_ONLINE, situation.getApId(), resolution.getConfigType(), resolution.getDescription());
    }

    void goOnline(AccessPointConfigSituation situation, EnvironmentProperties env, SituationResolution resolution) {
        if (mustChangeToOnline(situation)) {
            situation.setOnline();
            // The record marks the AP as not permanently offline and its service as not to be
            // initialized. Auto-config follows canUpdate and thin mode follows the situation; the
            // manual-basic path differs only in setting serviceToBeInitialized to true.
            AccessPointUpdate.Builder builder = new AccessPointUpdate.Builder();
            builder.accessPointId(situation.getApId()).serviceAddress(situation.createServiceAddress(env));
            builder.isPermanentlyOffline(false).serviceToBeInitialized(false).autoConfig(situation.canUpdate());
            builder.thinMode(situation.isThinModeEnabled());
            infoDataset.updateAccessPoint(builder.build());
            logOnline(situation, resolution);
        }
    }

    void situationOnlineOfflineLogic(AccessPointConfigSituation situation, SituationResolution resolution, EnvironmentProperties env) {
        if (situation.canComeOnlineWithCurrentSituation()) {
            goOnline(situation, env, resolution);
        } else {
            goOffline(situation, env, resolution);
        }
    }
}
