package at.draverel.esl.admin.platform.config;

/**
 * Appliance Retail specific configuration.
 *
 */
public class ApplianceRetailConfiguration {
}
