/*
 * Triggers a firmware update on a Lancom access point over SSH. It connects with the configured
 * credentials to the AP's SSH port, then sends an update command with a URL where this server
 * serves the package. Settings must reach receive before sendSoftwareUpdate, because
 * setupConnection reads the username and password from them. One LancomConfigClient, created at
 * construction, is reused for every update.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdate;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateException;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.lancom.ConnectResult;
import at.draverel.toolkit.lancom.LancomConfigClient;
import at.draverel.toolkit.lancom.LancomException;
import at.draverel.toolkit.log.ESLLogger;

import com.sshtools.ssh.SshException;

public class LancomSoftwareUpdateModule implements SoftwareUpdateModule {

    static ESLLogger logger = ESLLogger.getLogger(LancomSoftwareUpdateModule.class);

    /**
     * Shared by all calls; each update reconnects it in setupConnection before sending.
     */
    private final LancomConfigClient client;
    /**
     * Null until receive gets a LancomModuleSettings.
     */
    private LancomModuleSettings settings;

    public LancomSoftwareUpdateModule() throws SshException {
        client = new LancomConfigClient();
    }

    /**
     * Connection failures come from setupConnection. Failures to build the URL
     * (InitializationException) or to send the command (LancomException) are wrapped in
     * SoftwareUpdateException.
     */
    @Override
    public void sendSoftwareUpdate(final AccessPointConfigSituation accessPointConfigSituation,
                                   final SoftwareUpdate softwareUpdate) throws SoftwareUpdateException {
        setupConnection(accessPointConfigSituation);
        try {
            client.sendSoftwareUpdateCommand(createUrlForUpdate(softwareUpdate));
        } catch (LancomException exc) {
            throw new SoftwareUpdateException(exc);
        } catch (InitializationException exc) {
            throw new SoftwareUpdateException(exc);
        }
    }

    /**
     * The scheme is https when the package's webserver uses SSL, else http. The host is this
     * machine's IP, and the port is the package's listen port. For example, package id 42 on port
     * 8080 without SSL gives an http address on 8080 with path
     * service/updatepackage/lancom/42.upx.
     */
    private String createUrlForUpdate(SoftwareUpdate softwareUpdate) throws InitializationException {

        return new ServiceAddress(softwareUpdate.getUpdatePackage().isWebserverSsl() ? "https" : "http",
                getLocalAddress(), softwareUpdate.getUpdatePackage().getWebserverListenPort(),
                "service/updatepackage/lancom/" + softwareUpdate.getUpdatePackage().getId().toString() + ".upx")
                .getConnectionString();
    }

    /**
     * May throw InitializationException, which sendSoftwareUpdate wraps.
     */
    private String getLocalAddress() throws InitializationException {
        return new EnvironmentProperties(false).getIPAddress();
    }

    private void setupConnection(AccessPointConfigSituation accessPointConfigSituation) throws SoftwareUpdateException {
        BaseExtConfigHolder currentConfig = accessPointConfigSituation.getCurrentConfig();

        if (logger.isDebugEnabled()) {
            logger.debug("Connecting to " + currentConfig.getBasicConfig().getAddress() + " ...");
        }
        try {
            // Credentials come from the most recently received settings.
            client.setLogin(settings.getUsername(), settings.getPassword());
            // Uses the holder's SSH_PORT field when present, otherwise port 22.
            int sshPort = currentConfig.isSet(LancomFields.SSH_PORT) ? currentConfig.get(LancomFields.SSH_PORT).getIntValue() : 22;

            ConnectResult result = client.connect(currentConfig.getBasicConfig().getAddress(), sshPort);
            boolean success = result == ConnectResult.SUCCESS;

            // Any result other than SUCCESS aborts the update; a LancomException during login or
            // connect is logged and wrapped.
            if (!success) {
                throw new SoftwareUpdateException("Could not connect to Lancom access point");
            }
        } catch (LancomException exc) {
            logger.error("Could not connect to %d at %s. Error: %s.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress(), exc.getMessage());
            throw new SoftwareUpdateException(exc);
        }
    }

    /**
     * Other settings types are ignored; the stored settings are used by the next update.
     */
    @Override
    public void receive(final ModuleSpecificSettings newSettings) {
        if (newSettings instanceof LancomModuleSettings) {
            settings = (LancomModuleSettings) newSettings;
        }
    }
}
