/*
 * Contract for sending a software update to the access point of a given situation; as a
 * SettingsReceiver it also takes module settings.
 */
package at.draverel.esl.server.provisioning.softwareupdate;

import at.draverel.esl.server.provisioning.SettingsReceiver;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;

public interface SoftwareUpdateModule extends SettingsReceiver {
    void sendSoftwareUpdate(AccessPointConfigSituation situation, SoftwareUpdate update) throws SoftwareUpdateException;
}
