package at.draverel.esl.server.provisioning.decisionlogic;

/**
 * Decision logic is working slightly different depending on the
 * mode of config provisioning.
 * This enum allows the implementations so see what decision mode is
 * currently required.
 *
 */
public enum DecisionMode {
    /**
     * The whole config is managed in the config holder manually.
     * The provisioning service values the other values therefore like a config holder
     * representation of what an AP should be configured like - or how it is set up
     * by an outsource mechanism for provisioning (e.g. default initialization)
     */
    MANUAL,
    /**
     * The config is taken from centralized storage and the validity of config is calculated
     * using data from the database.
     */
    CENTRALIZED;
}
