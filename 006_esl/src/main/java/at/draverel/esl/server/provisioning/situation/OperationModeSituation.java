package at.draverel.esl.server.provisioning.situation;

import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.decisionlogic.TargetConfigValidity;
import at.draverel.esl.server.provisioning.decisionlogic.ThinSettings;
import at.draverel.toolkit.log.ESLLogger;

/**
 * Tracks one access point's operation mode and spaces out change requests when the target config
 * is MANUAL_BASIC but no current config exists.
 */
public class OperationModeSituation {

    private static final ESLLogger logger = ESLLogger.getLogger(OperationModeSituation.class);

    // Time gaps we have when scheduling change requests.
    private static final long CHANGE_REQUEST_MIN_TIME_DIFF_IN_MS = 1 * 60 * 1000;
    private static final long CHANGE_REQUEST_MAX_TIME_DIFF_IN_MS = 20 * 60 * 1000;
    // Amount of time before we reset all times, so that logic is momentarily reset.
    private static final long MIN_ONLINE_TIME_BEFORE_RESET_IN_MS = 2 * 60 * 1000;
    private final AccessPointConfigSituation situation;
    private final AccessPointInfoDataset infoDataset;

    private long lastChangeRequestTime;
    private long currentChangeRequestTimeDiffInMs;
    private short changeRequestExecutionCounter;
    private long onlineSinceTime;
    private boolean firstTimeWithoutCurrentConfiguration;
    private boolean timesReset;

    public OperationModeSituation(AccessPointConfigSituation configSituation, AccessPointInfoDataset infoDataset) {
        this.situation = configSituation;
        this.infoDataset = infoDataset;

        this.firstTimeWithoutCurrentConfiguration = true;

        resetForSpecialSituationHandling();
    }

    private void resetForSpecialSituationHandling() {
        // Reset to default values.
        this.onlineSinceTime = -1;
        this.changeRequestExecutionCounter = 0;
        // The back-off starts at one minute. With lastChangeRequestTime at 0, the first request
        // after a reset is never held back.
        this.currentChangeRequestTimeDiffInMs = CHANGE_REQUEST_MIN_TIME_DIFF_IN_MS;
        this.lastChangeRequestTime = 0;
        this.timesReset = false;
    }


    private boolean isOnline(AccessPointInfo info) {
        return info.isOnline();
    }

    /**
     * Compares the service status the AP reports with the desired thin settings. Thin mode is
     * tracked on its own because APs without outbound support only need thin mode to match.
     */
    class MatchResult {
        private boolean matching;
        private boolean thinModeMatching;

        MatchResult(AccessPointInfo info, boolean outboundModeSupported, ThinSettings newSettings, boolean isTLSSupported, boolean hasTLSConfigChanged) {
            AccessPointServiceStatus ss = info.getServiceStatus();

            thinModeMatching = ss.isThinAPModeEnabled() == newSettings.isThinModeEnabled();
            matching = thinModeMatching &&
                    ss.isOutboundModeEnabled() == newSettings.isOutboundModeEnabled();


            // APC address and port only count when the AP supports outbound mode.
            if (outboundModeSupported) {
                matching = matching && ss.getApcAddress().equals(newSettings.getApcAddress()) &&
                        ss.getApcPort() == newSettings.getApcPort();
            }

            if (isTLSSupported) {
                // A changed TLS config means the AP does not match.
                matching = matching && !hasTLSConfigChanged;
            }
        }

        boolean isMatching() {
            return matching;
        }

        boolean isThinModeMatching() {
            return thinModeMatching;
        }
    }

    /**
     * This method processes access points that are in a special case.
     * The special case is that we have a valid config but do not have a "master" config.
     *
     * The master config would be the config that has all the valid information.
     *
     * This should only be executed when the:
     * TargetConfigurationValidity is equal to TargetConfigValidity.MANUAL_BASIC !!
     */
    private void executeOperationModeUpdate(ThinSettings newSettings) {
        long currentTime = System.currentTimeMillis();
        // Back-off schedule: every third request adds one minute to the gap, capped at 20 minutes.
        // Requests 1-3 wait 1 min, 4-6 wait 2 min, and from request 58 on the gap stays at 20 min.
        if (currentTime - lastChangeRequestTime > currentChangeRequestTimeDiffInMs) {
            // The target config is what gets applied; newSettings only feeds the log lines below.
            OperationResult result = situation.modules.getConfig().changeOperationMode(situation.modules.getLatestSettings(), situation.getTargetConfig());
            if (result.getState() == SuccessState.SUCCESSFUL) {
                logger.info("Situation update successful - new mode = %b", newSettings.isThinModeEnabled());
            } else {
                logger.info("Situation update failed - current mode = %b", newSettings.isThinModeEnabled());
            }

            // The timestamp advances on failure too, so failed requests are also spaced out.
            lastChangeRequestTime = currentTime;
            changeRequestExecutionCounter++;
            // Slowly increase the gap between two change requests, up to the maximum.
            if (changeRequestExecutionCounter % 3 == 0) {
                if (currentChangeRequestTimeDiffInMs < CHANGE_REQUEST_MAX_TIME_DIFF_IN_MS) {
                    currentChangeRequestTimeDiffInMs += CHANGE_REQUEST_MIN_TIME_DIFF_IN_MS;
                } else {
                    currentChangeRequestTimeDiffInMs = CHANGE_REQUEST_MAX_TIME_DIFF_IN_MS;
                }

                logger.info("Current change request time diff in ms: %d", currentChangeRequestTimeDiffInMs);

                // Resetting every third request keeps the short counter within 0..2.
                changeRequestExecutionCounter = 0;
            }

            // Any request restarts the online observation, so an AP must again stay online 2
            // minutes after the latest change before the back-off resets.
            timesReset = false;
            onlineSinceTime = -1;
        } else {
            logger.info("Not executing operation mode update for = %d, due to time constraints.", situation.getApId());
        }
    }

    /**
     * Controls the operation state for an access point.
     */
    public void operationModeUpdate() {
        if (situation.isTargetConfigurationPresent()) {

            //
            // There is a configuration to apply.
            //
            AccessPointInfo apInfo = null;
            // The AccessPointInfo is written to the database by the report queue,
            // so queryById may fail; the exception is caught and logged here.
            try {
                apInfo = infoDataset.queryById(situation.getApId(), NoTransaction.get());
                // A missing record ends this pass without any change; the next call queries again.
                if (apInfo == null) {
                    return;
                }
            } catch (Exception e) {
                logger.logException(e);
                return;
            }
            if (situation.modules.getDecisionLogic().isOperationModeChangeSupported(situation.modules.getLatestSettings(), apInfo)) {
                // Only this branch is rate limited. The branch for APs with a current
                // configuration sends a change on every call where one is required.
                if ((situation.getTargetConfigurationValidity() == TargetConfigValidity.MANUAL_BASIC) && !situation.isCurrentConfigurationPresent()) {
                    //
                    // There is a special situation for handling as we do not have a current configuration!
                    //
                    if (firstTimeWithoutCurrentConfiguration) {
                        // Reset all times if we just noticed that we have no config.
                        firstTimeWithoutCurrentConfiguration = false;
                        // Runs only on entering the special situation. Line 217 re-arms it once a
                        // current configuration appears, so each new entry starts from a
                        // one-minute gap.
                        resetForSpecialSituationHandling();

                        if (logger.isInfoEnabled()) {
                            logger.info("Init. special situation for = %d.", situation.getApId());
                        }
                    }


                    ThinSettings thinConfig = situation.modules.getDecisionLogic().getThinConfig();
                    boolean isOutboundModeSupported = situation.modules.getDecisionLogic().isOutboundModeSupported(apInfo);
                    boolean isTLSSupported = situation.modules.getDecisionLogic().isTLSSupported(apInfo);
                    boolean tlsConfigChanged = situation.modules.getDecisionLogic().hasTLSConfigChanged(situation.modules.getLatestSettings(), situation.currentConfiguration);

                    MatchResult matchResult = new MatchResult(apInfo, isOutboundModeSupported, thinConfig, isTLSSupported, tlsConfigChanged);
                    if (matchResult.isMatching()) {
                        // The AP is in the correct mode.
                        // Do nothing here, but register the AP as 'online'.

                        if (!isOnline(apInfo)) {
                            // If the AP is not online, request the mode change.
                            executeOperationModeUpdate(thinConfig);
                        } else {
                            // This block is only processed if the AP is fully online, so thin/outbound active.
                            if (!timesReset) {
                                long currentTime = System.currentTimeMillis();
                                // -1 means online time is not being measured yet.
                                if (onlineSinceTime == -1) {
                                    onlineSinceTime = currentTime;
                                    logger.info("Detected AP %d as online, set onlineSinceTime.", situation.getApId());
                                } else {
                                    // After more than 2 minutes online and matching, the back-off
                                    // is reset once. timesReset then blocks further resets until
                                    // the next change request clears it.
                                    if (currentTime - onlineSinceTime > MIN_ONLINE_TIME_BEFORE_RESET_IN_MS) {
                                        // Reset all times!
                                        onlineSinceTime = -1;
                                        changeRequestExecutionCounter = 0;
                                        currentChangeRequestTimeDiffInMs = CHANGE_REQUEST_MIN_TIME_DIFF_IN_MS;
                                        lastChangeRequestTime = 0;
                                        timesReset = true;
                                        logger.info("AP %d online for long enough resetting logic!", situation.getApId());
                                    }
                                }
                            }
                        }
                    } else {
                        // With outbound support, any mismatch triggers a request. Without it, only
                        // a thin-mode mismatch or a TLS change does, so an outbound flag
                        // difference alone is ignored.
                        if (isOutboundModeSupported) {
                            // Set it now we have our settings.
                            // The time between updates ensures we will not overload the APs.
                            executeOperationModeUpdate(thinConfig);
                        } else if (!matchResult.isThinModeMatching()) {
                            // Set at least the thin mode!
                            executeOperationModeUpdate(thinConfig);
                        }
                        else if (tlsConfigChanged) {
                            // Update the TLS config
                            executeOperationModeUpdate(thinConfig);
                        }
                    }
                } else {
                    //
                    // The AP must have a current configuration.
                    //
                    if (situation.isCurrentConfigurationPresent()) {
                        firstTimeWithoutCurrentConfiguration = true;

                        // Not rate limited: the change is sent on every call while decision logic
                        // reports it is required.
                        if (situation.modules.getDecisionLogic().isOperationModeChangeRequired(situation.modules.getLatestSettings(), situation.currentConfiguration)) {
                            OperationResult result = situation.modules.getConfig().changeOperationMode(situation.modules.getLatestSettings(), situation.currentConfiguration);
                            if (result.getState() == SuccessState.SUCCESSFUL) {
                                // Only on success is the current configuration updated from the
                                // result.
                                situation.currentConfiguration.customOvertake(result.getExtHolder());
                            }

                            logger.info("Operation mode change was: %s.", result.getState().name());
                        } else {
                            logger.debug("OperationMode change was not required for: %d.", situation.getApId());
                        }
                    }
                }
            }
        }
    }
}
