/*
 * Fixes the set of problem kinds the system can report, grouped into label and system status,
 * access point communication outcomes, access point internal failures and level 2 matching checks.
 * Each constant holds only its identifier and description strings, and the enum has no behaviour
 * beyond the two getters.
 */
package at.draverel.esl.core.problem;

/**
 * Each constant pairs a hyphenated identifier with a readable description. Identifier strings can
 * differ from constant names, e.g. INIT_FAILED is "ap-init-failed" and NO_LICENSES is
 * "no-licences". Lookups by stored identifier must therefore use getIdentifier, not name().
 * QueryProblemStatus passes getIdentifier to its problem.
 */
public enum ProblemIdentifier {

    //internal system problems for handled labels

    OFFLINE_LABELS("offline-labels", "Labels are offline"),
    UNKNOWN_LABELS("unknown-labels", "Connection status for labels is unknown"),
    ERROR_LABELS("error-labels", "Labels with hardware error"),
    POWER_LOW_LABELS("power-low-labels", "Labels with low battery status (replacement battery should be ordered soon)"),
    POWER_BAD_LABELS("power-bad-labels", "Labels with bad battery status (battery should be replaced immediately)"),

    UNSUCCESSFUL_LABELS("unsuccessful-labels", "Labels with unsuccessful last update"),

    TEMPLATE_INVALID("template-invalid", "Malformed templates (invalid XML)"),

    ACCESS_POINT_OFFLINE("access-point-offline", "Offline access points"),
    ACCESS_POINT_NO_CHANNEL("access-point-no-channel", "Access points without channel set"),
    ACCESS_POINT_CHANNEL_CONFLICT("access-point-channel-conflict", "Conflicting channel configuration on access points"),
    ACCESS_POINT_NO_SECURITY("access-point-no-security", "Security not supported on some access points (software update is required)"),
    /**
     * The description is joined from two literals at compile time into one string.
     */
    ACCESS_POINT_ADVANCED_PROTOCOL("access-point-advanced-protocol", "Advanced access point communication protocol " +
            "(Thin AP 2.0) supported by all registered access points but disabled in configuration"),

    WAITING_TASKS("waiting-tasks", "Tasks are currently processed"),

    NO_REGISTERED_LABELS("no-registered-labels", "No labels are registered on the system"),
    NO_ACCESS_POINTS("no-access-points", "No access points are registered on the system"),
    LICENSED_ACCESS_POINTS_EXCEEDED("licensed-access-points-exceeded", "Number of licensed access points exceeded"),
    NO_LICENSES("no-licences", "No licenses are installed"),

    NO_PROBLEM("no-problem", "Used for internal logic only"),

    //Access Point Communication Problems

    MANUAL_ID_ONLY("manual-id-only", "Access point(s) could not come online, see log for troubleshooting"),
    MANUAL_NOT_DISCOVERED("manual-not-discovered", "Access point(s) could not come online because they were not discovered"),
    MANUAL_NOT_VALID("manual-not-valid", "Access point(s) configuration is not valid"),

    /**
     * Although it sits among problem constants, this one names a successful outcome, so code
     * grouping by this enum cannot treat every constant as a failure.
     */
    CENTRALIZED_UPDATE_OK("centralized-update-ok", "Configuration update finished successfully"),
    CENTRALIZED_DISABLED("centralized-disabled", "Centralized mode on access point is not enabled"),
    CENTRALIZED_NOT_VALID("centralized-not-valid", "Access point configuration is not valid"),
    CENTRALIZED_UPDATE_NOT_NEEDED("centralized-update-not-needed", "Configuration update was not needed, yet access point could not come online regardless"),
    CENTRALIZED_UPDATE_FAILED("centralized-update-failed", "Access point configuration update failed"),
    CENTRALIZED_NOT_DISCOVERED("centralized-not-discovered", "Access point could not come online because it was not discovered"),

    UNRESOLVABLE("unresolvable", "Access point situation could not be resolved, see log for troubleshooting"),

    //Access Point Internal Problems

    DISCOVERY_INCOMPLETE("discovery-incomplete", "Access point discovery incomplete"),
    INIT_FAILED("ap-init-failed", "Access point initialization failed"),
    /**
     * Identifier "ap-reinit-failed" shares little wording with the constant name;
     * "ap-cant-authenticate" below likewise differs from its name beyond case and underscores.
     */
    ACCESS_POINTS_REQUIRE_REINIT("ap-reinit-failed", "Required access point reinit failed"),

    AP_NOT_AVAILABLE("ap-not-available", "Access point not available for SSH connection"),
    AUTHENTICATION_FAILED("ap-cant-authenticate", "Could not authenticate with ap"),

    /**
     * These four descriptions say they apply at level 2 only; the enum itself does not check any
     * level.
     */
    MATCHING_MISSING("matching-missing", "Labels without matching (level 2 only)"),
    MATCHING_UNREGISTERED("matching-unregistered", "Matchings to unregistered labels (level 2 only)"),
    /**
     * The identifier spells "unlicenced" while the description says "unlicensed"; a stored key
     * must match the identifier exactly.
     */
    MATCHING_UNLICENSED("matching-unlicenced", "Matchings to unlicensed labels (level 2 only)"),
    /**
     * Declaration order fixes ordinal() and the order of values(), so inserting a constant shifts
     * the ordinals of all that follow.
     */
    TEMPLATE_MISSING("template-missing", "Matchings to missing template (level 2 only)");

    /**
     * Final, so each constant's key is fixed for the life of the program; the identifiers in the
     * list above are all distinct, which lets them serve as lookup keys.
     */
    private final String identifier;
    /**
     * Free text for display, which may contain spaces and parentheses.
     */
    private final String description;

    /**
     * Enum constructors are implicitly private, so the list above is the complete set of values.
     */
    ProblemIdentifier(String identifier, String description){
        this.identifier = identifier;
        this.description = description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
    }
}
