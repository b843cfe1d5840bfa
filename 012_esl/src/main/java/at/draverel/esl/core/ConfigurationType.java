package at.draverel.esl.core;

/**
 * Describes which configuration system should be used:
 *  - MANUAL: Respect the configured set of access points, do not periodically check the database configuration
 *  - CENTRALIZED: Check periodically the database configuration for new access points and refresh manually configured access point sets.
 *    E.g. read the database configuration from ESL server
 */
public enum ConfigurationType {
    /**
     * Constants compare by identity; adding or reordering them changes ordinal() and values()
     * order.
     */
    MANUAL,
    CENTRALIZED
}
