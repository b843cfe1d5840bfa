/*
 * Lists the two protection levels an access point can be set to.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

public enum ProtectionLevel {
    NORMAL, HIGH
}
