/*
 * Holds the provisioning state of a single access point: its target configuration, the most
 * recently discovered current configuration, and bookkeeping such as the last update time, the
 * last init time, the last known online status and a cached validity. Either configuration may be
 * absent, so callers use the presence checks before calling methods that dereference one of them.
 * Decisions are delegated to the type-specific modules, reached through modules: decision logic,
 * configuration, service and latest settings. This object stores their results and turns them into
 * flags. The init handler, the operation-mode situation and the periodic exposer all receive or
 * share this state.
 */
package at.draverel.esl.server.provisioning.situation;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.provisioning.AccessPointTypeModules;
import at.draverel.esl.server.provisioning.PeriodicSituation;
import at.draverel.esl.server.provisioning.Status;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionMode;
import at.draverel.esl.server.provisioning.decisionlogic.TargetConfigValidity;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.Difference;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collections;

public class AccessPointConfigSituation {

    private static final ESLLogger logger = ESLLogger.getLogger(AccessPointConfigSituation.class);

    /**
     * The target configuration of the access point.
     */
    private BasicConfigHolder targetConfiguration;

    /**
     * The current configuration of the access point.
     */
    BaseExtConfigHolder currentConfiguration;

    /**
     * The periodic situation
     */
    private PeriodicSituation exposer;

    /**
     * The access point type specific modules.
     */
    AccessPointTypeModules modules;

    /**
     * Is lazily initialized.
     */
    private TargetConfigValidity validity;

    /**
     * The time when the access point was updated the last time.
     */
    private long lastUpdateTime;

    /**
     * The time when the access point was initialized the last time.
     */
    private long lastInitTime;

    /**
     * The last known online status of the access point.
     */
    private Status lastStatus;

    /**
     * Holds the result of the last comparison made by anyDifferentFromCurrent.
     * didBasicCurrentConfigChange reads it, and setBothConfigsToOld and clearTargetAndReset
     * overwrite it.
     */
    private Difference currentConfigDifference;

    private InitHandler initHandler;

    private TemporaryContext context;

    /**
     * A sticky flag that starts as true. It is raised by the decision logic or by a reset, and
     * only an update that counts as successful clears it.
     */
    private boolean commonSettingsNeedUpdate;

    /**
     * Also sticky. Once the decision logic reports that a reinit is needed, it stays true until
     * accessPointDoNotRequireReinit is called.
     */
    private boolean accessPointsRequireReinit;

    private final OperationModeSituation operationModeSituation;

    /**
     * Constructor with no current configuration.
     */
    public AccessPointConfigSituation(AccessPointTypeModules modules, AccessPointInfoDataset infoDataset, BasicConfigHolder targetConfiguration) {
        this.modules = modules;
        this.targetConfiguration = targetConfiguration;

        this.exposer = new PeriodicSituation();

        this.lastUpdateTime = 0;
        this.lastInitTime = 0;

        this.lastStatus = Status.UNKNOWN;

        // With no current configuration there is nothing pending yet, so
        // didBasicCurrentConfigChange reports false until anyDifferentFromCurrent runs.
        this.currentConfigDifference = new Difference(false, false);

        this.initHandler = new InitHandler(this);
        this.context = new TemporaryContext();
        this.commonSettingsNeedUpdate = true;
        this.accessPointsRequireReinit = false;
        this.operationModeSituation = new OperationModeSituation(this, infoDataset);

    }

    /**
     * Constructor with no target configuration.
     */
    public AccessPointConfigSituation(AccessPointTypeModules modules, AccessPointInfoDataset infoDataset, BaseExtConfigHolder currentConfig) {
        this.modules = modules;
        this.currentConfiguration = currentConfig;

        this.exposer = new PeriodicSituation();

        this.lastUpdateTime = 0;
        this.lastInitTime = 0;

        this.lastStatus = Status.UNKNOWN;

        // Both parts are flagged as different, the same value anyDifferentFromCurrent stores when
        // no current configuration exists.
        this.currentConfigDifference = new Difference(true, true);

        this.initHandler = new InitHandler(this);
        this.context = new TemporaryContext();
        this.commonSettingsNeedUpdate = true;
        this.accessPointsRequireReinit = false;
        this.operationModeSituation = new OperationModeSituation(this, infoDataset);
    }

    public OperationModeSituation getOperationModeSituation() {
        return operationModeSituation;
    }

    AccessPointTypeModules modules() {
        return this.modules;
    }

    public TemporaryContext context() {
        return this.context;
    }

    public int getApId() {
        // Reads the target configuration, so it throws a NullPointerException on a situation built
        // only from a current config until overtakeTarget has supplied a target.
        return targetConfiguration.getApId();
    }

    public BasicConfigHolder getTargetConfig() {
        return this.targetConfiguration;
    }

    public BaseExtConfigHolder getCurrentConfig() {
        return this.currentConfiguration;
    }

    public boolean didBasicCurrentConfigChange() {
        return currentConfigDifference.isBasicDifferent();
    }

    public Status lastStatus() {
        return lastStatus;
    }

    public void setOffline() {
        lastStatus = Status.OFFLINE;
    }

    public void setOnline() {
        lastStatus = Status.ONLINE;
    }

    public boolean likelyDiscoveredAfterLastUpdate(BaseExtConfigHolder discovered) {
        // lastUpdateTime is 0 until the first update that is not NOT_SUCCESSFUL, and it returns to
        // 0 after clearTargetAndReset.
        return this.modules.getDecisionLogic().likelyHappenedAfterLastUpdate(lastUpdateTime, discovered);
    }

    /**
     * Checks if the given config has at least one value that does not match the target configuration.
     * If there is no target configuration yet, this will be true.
     * @return {@code true} if the given value is different from the target configuration, {@code false} otherwise or if compared with itself.
     */
    public boolean anyDifferentFromTarget(BasicConfigHolder config) {
        // A missing target always counts as a difference.
        return this.targetConfiguration == null || this.targetConfiguration.isDifferentFrom(config, Collections.emptyList());
    }

    /**
     * Checks if the given config has at least one value that does not match the current configuration.
     * If there is no current configuration yet, this will be true.
     * @return {@code true} if the given value differs from the stored current configuration, {@code false} otherwise or if compared with itself.
     */
    public boolean anyDifferentFromCurrent(BaseExtConfigHolder extConfig) {
        // Besides returning a result, this overwrites currentConfigDifference, so
        // didBasicCurrentConfigChange reflects the most recent call here.
        if (this.currentConfiguration == null) {
            currentConfigDifference = new Difference(true, true);
        }

        else {
            currentConfigDifference = currentConfiguration.isDifferentFrom(extConfig);
        }

        return currentConfigDifference.isDifferent();
    }

    public void setNewCurrent(BaseExtConfigHolder extConfig) {
        this.currentConfiguration = extConfig.copy();
    }

    public void setCurrentDiscoveryTime(long discoveryTime) {
        this.currentConfiguration.setDiscoveryTime(discoveryTime);
    }

    public void overtakeTarget(BasicConfigHolder basicConfig) {
        this.targetConfiguration = basicConfig;
    }

    /**
     * Keeps the current configuration and the cached validity. Call clearValidity as well if the
     * validity must be recomputed for a new target.
     */
    public void clearTargetAndReset() {
        targetConfiguration = null;
        lastUpdateTime = 0;
        lastInitTime = 0;
        lastStatus = Status.UNKNOWN;
        commonSettingsNeedUpdate = true;

        currentConfigDifference = new Difference(true, true);
    }

    public void clearCurrentIfExpired(final long currentTimeInMillis) {
        // Safe to call with no current configuration present. The AP id is logged from the current
        // configuration, because the target may be null.
        if (currentConfiguration != null && currentConfiguration.hasExpired(currentTimeInMillis)) {
            logger.info("Removing discovered data for AP = %d.", currentConfiguration.getBasicConfig().getApId());
            currentConfiguration = null;
        }
    }

    public void clearValidity() {
        validity = null;
    }

    public boolean isCentralizedMode() {
        return targetConfiguration.isAutoConfig();
    }

    public DecisionMode getDecisionMode() {
        return targetConfiguration.isAutoConfig() ? DecisionMode.CENTRALIZED : DecisionMode.MANUAL;
    }

    public TargetConfigValidity getTargetConfigurationValidity() {
        // The result is cached, including NOT_VALID when no target exists. After overtakeTarget or
        // other target changes, clearValidity must run before this reflects the new target.
        if (validity == null) {
            if (targetConfiguration != null) {
                validity = modules.getDecisionLogic().getValidity(targetConfiguration, getDecisionMode());
            }

            else {
                validity = TargetConfigValidity.NOT_VALID;
            }
        }

        return validity;
    }

    public boolean isTargetConfigNew() {
        return targetConfiguration.isNew();
    }

    public boolean isCurrentConfigNew() {
        return currentConfiguration.getBasicConfig().isNew();
    }

    public boolean isAnyConfigNew() {
        // Needs both configurations. If the target is new, the current configuration is not read
        // at all because of the short-circuit.
        return targetConfiguration.isNew() || currentConfiguration.getBasicConfig().isNew();
    }

    public void setTargetConfigToOld() {
        targetConfiguration.setToOld();
    }

    public void setBothConfigsToOld() {
        // The target must be present; the current configuration is optional, and the pending
        // difference is cleared only when it exists.
        targetConfiguration.setToOld();
        if (currentConfiguration != null) {
            currentConfiguration.getBasicConfig().setToOld();

            // No pending change in the current configuration anymore.
            currentConfigDifference = new Difference(false, false);
        }
    }

    public boolean isCurrentConfigurationPresent() {
        return currentConfiguration != null;
    }

    public boolean isTargetConfigurationPresent() {
        return targetConfiguration != null;
    }

    public boolean isEmpty() {
        return targetConfiguration == null && currentConfiguration == null;
    }

    public boolean requireConfigUpdateDueCommonSettingsChange() {
        // The decision logic is asked on every call, but a true answer is remembered, so a later
        // false answer does not lower the flag.
        if (this.modules.getDecisionLogic().commonSettingsChanged()) {
            this.commonSettingsNeedUpdate = true;
        }

        return this.commonSettingsNeedUpdate;
    }

    public boolean accessPointsRequireReinit() {
        if (this.modules.getDecisionLogic().accessPointsRequireReinit()) {
            this.accessPointsRequireReinit = true;
        }

        return this.accessPointsRequireReinit;
    }

    public void accessPointDoNotRequireReinit() {
        this.accessPointsRequireReinit = false;
    }

    public boolean isThinModeEnabled() {
        return modules.getDecisionLogic().getThinConfig().isThinModeEnabled();
    }

    public boolean canUpdate() {
        return modules.getDecisionLogic().isUpdateApplicable(targetConfiguration, currentConfiguration);
    }

    public boolean setup() {
        return modules.getConfig().setup(currentConfiguration);
    }

    public boolean update() {
        final OperationResult result = modules.getConfig().updateAccessPointConfig(targetConfiguration, currentConfiguration);

        // Any state other than NOT_SUCCESSFUL merges the returned holder into the current config
        // and stamps the update time. Only SUCCESSFUL counts as success below, so another state
        // records the time but is still reported as failed.
        if (result.getState() != SuccessState.NOT_SUCCESSFUL) {
            this.currentConfiguration.customOvertake(result.getExtHolder());
            lastUpdateTime = System.currentTimeMillis();
        }

        context.updateSuccessful(result.getState() == SuccessState.SUCCESSFUL);
        context.setUpdateRequiresReinit(result.requiresServiceReinit());

        // This check must come before the next assignment, because it reads the flag's value from
        // before this update. The periodic count is reset only when pending common settings were
        // actually delivered.
        if (commonSettingsNeedUpdate && context.wasUpdateSuccessful()) {
            exposer.resetCount();
        }

        // For example, SUCCESSFUL clears the flag, while any other state sets it to true so the
        // next round retries the common settings.
        commonSettingsNeedUpdate = !context.wasUpdateSuccessful();

        return context.wasUpdateSuccessful();
    }

    public ServiceAddress createServiceAddress(EnvironmentProperties env) {
        // In centralized mode the address follows the discovered configuration, falling back to a
        // dummy address built from the environment when nothing has been discovered yet.
        if (getDecisionMode() == DecisionMode.CENTRALIZED) {
            if (currentConfiguration != null) {
                return modules.getService().createServiceAddress(currentConfiguration);
            }
            return modules.getService().createDummyServiceAddress(env);
        }

        // Reads the cached field rather than the getter, so this branch applies only after
        // getTargetConfigurationValidity has cached MANUAL_ID_ONLY.
        if (validity == TargetConfigValidity.MANUAL_ID_ONLY) {
            if (currentConfiguration != null) {
                return modules.getService().createServiceAddress(currentConfiguration);
            }
            return modules.getService().createDummyServiceAddress(env);
        }

        // For example, in manual mode with any other cached validity, the address comes from the
        // target configuration, which must then be present.
        return modules.getService().createServiceAddress(targetConfiguration);
    }

    public boolean isDiscoveryEnabled() {
        return modules.getLatestSettings().isDiscoveryEnabled();
    }

    public boolean canComeOnlineWithCurrentSituation() {
        return modules.getDecisionLogic().canComeOnlineWithCurrentSituation(targetConfiguration, currentConfiguration);
    }

    public void makeAccessPointServiceGoOffline(final AccessPointInfoDataset infoDataset, EnvironmentProperties env) {
        modules.getService().makeAccessPointServiceGoOffline(AccessPointConfigSituation.this, infoDataset, env);
    }

    public void updatePeriodic() {
        // Hands both configurations to the periodic exposer, either of which may be null.
        exposer.update(targetConfiguration, currentConfiguration);
    }

    public PeriodicSituation periodic() {
        return this.exposer;
    }

    public InitHandler initHandler() {
        return this.initHandler;
    }

    public boolean didAuthenticationFail() {
        return this.modules.getDecisionLogic().didAuthenticationFail(currentConfiguration);
    }

    public long lastInitTime() {
        return this.lastInitTime;
    }

    public void updateLastInitTime() {
        this.lastInitTime = System.currentTimeMillis();
    }

    public OperationModeSituation operationModeSituation() {
        return this.operationModeSituation;
    }
}
