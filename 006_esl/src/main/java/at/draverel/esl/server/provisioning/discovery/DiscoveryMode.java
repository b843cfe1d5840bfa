package at.draverel.esl.server.provisioning.discovery;

/**
 * Reported by DiscoveryModule.getMode after init or a settings update.
 */
public enum DiscoveryMode {
    /**
     * Only if asked via search() refresh method
     */
    ON_TRIGGER,
    /**
     * Searching permanently in a background loop
     */
    WORK_IN_BACKGROUND;
}
