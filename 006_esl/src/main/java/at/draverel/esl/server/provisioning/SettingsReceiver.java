/*
 * Contract for accepting a ModuleSpecificSettings object; implementations decide what receiving it
 * does.
 */
package at.draverel.esl.server.provisioning;

public interface SettingsReceiver {

    public void receive(ModuleSpecificSettings settings);
}
