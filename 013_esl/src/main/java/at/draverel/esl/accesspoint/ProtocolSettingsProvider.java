/*
 * Supplies protocol settings to code that needs them.
 */
package at.draverel.esl.accesspoint;

public interface ProtocolSettingsProvider {
    public ProtocolSettings getProtocolSettings();
}
