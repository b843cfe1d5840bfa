package at.draverel.esl.server.provisioning.decisionlogic;

/**
 * Tells if the target configuration for a discovered AP is
 * sufficient for the target AP to come online as it should
 * after the configuration.
 * <br><b>Example</b>: After AP has been set to a static address,
 * a required port change would not be possible anymore or address
 * changes would bring the AP offline too.
 *
 */
public enum TargetConfigValidity {
    /**
     * Simply not valid. Provisioning can be triggered (if at all) in future but
     * cannot be executed.
     */
    NOT_VALID,
    /**
     * The provisioning mode is CENTRALIZED (call to database) and we have a basic static IP config (subnet mask
     * next to IP). Always considered valid if it only queries for values right before provisioning and not
     * storing the data locally for fulfillment checks.
     */
    CENTRALIZED_BASIC,
    /**
     * The provisioning mode is CENTRALIZED (call to database) and we have a channel set next to the AP ID.<br>
     * In case we do not have any address and just channel: Always considered valid if it only queries for values
     * right before provisioning and not storing the data locally for fulfillment checks.
     */
    CENTRALIZED_CHANNEL_OR_NOT,
    /**
     * The provisioning mode is MANUAL (config in config holder) and we have a basic static IP config (IP, port).<br>
     * Can be true if it order to be sure that provisioning is possible at some point determined manual AP settings.
     */
    MANUAL_BASIC,
    /**
     * The provisioning mode is MANUAL (config in config holder) and we have only the AP ID set.<br>
     * Can be true if it order to be sure that provisioning is possible at some point determined manual AP settings.
     */
    MANUAL_ID_ONLY;
}
