/*
 * Sends a software update package to one Welrilix access point. It looks up the access point's
 * current service in the info dataset and copies that service's software update address, swapping
 * in the administration user and the password from Config. It then sends the package file through
 * a new AccessPointServiceClient built with that address. Web service and initialization failures
 * are wrapped in SoftwareUpdateException, with the package identifier and access point id in the
 * message.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdate;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateException;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;

/**
 * Sends update packages to Welrilix access points through a separate client that logs in with the
 * access point administration credentials.
 */
public class WelrilixSoftwareUpdateModule implements SoftwareUpdateModule {
    private final AccessPointInfoDataset infoDataset;

    public WelrilixSoftwareUpdateModule(AccessPointInfoDataset infoDataset) {
        this.infoDataset = infoDataset;
    }

    @Override
    public void sendSoftwareUpdate(AccessPointConfigSituation accessPointConfigSituation, SoftwareUpdate softwareUpdate) throws SoftwareUpdateException {
        AccessPointUpdatePackageRecord updatePackage = softwareUpdate.getUpdatePackage();

        // A missing service fails with a SoftwareUpdateException before any client is created or
        // anything is sent.
        AccessPointService service = infoDataset.getService(softwareUpdate.getAccessPointId());
        try {
            if (service == null) {
                throw new SoftwareUpdateException("No service client available to send update package %s to access point %d.",
                        updatePackage.getIdentifier(), softwareUpdate.getAccessPointId());
            }
            ServiceAddress serviceAddress = service.getSoftwareUpdateServiceAddress();

            // the update is sent with the administration credentials of the access point
            ServiceAddress newServiceAddress = new ServiceAddress(serviceAddress.getProtocol(), serviceAddress.getHost(),
                    serviceAddress.getPort(), "admin", Config.getAccessPointAdministrationPassword(), serviceAddress.getPath());
            // A new client is built for each update instead of reusing the looked-up service, so
            // the admin credentials apply only to this send. It gets the same access point id and
            // the dataset's HTTP configuration.
            AccessPointService administrationService = new AccessPointServiceClient(softwareUpdate.getAccessPointId(), newServiceAddress,
                    infoDataset.getHttpConfiguration(), false, false);
            administrationService.sendSoftwareUpdate(updatePackage.getUpdatePackageFile());
        }
        catch (WebserviceException exc) {
            // The message holds the package identifier, the access point id in the %d slot and
            // then the cause's message, and the original exception is kept as the cause.
            throw new SoftwareUpdateException(exc, "Could not send update package %s to access point %d: %s",
                    updatePackage.getIdentifier(), softwareUpdate.getAccessPointId(), exc.getMessage());
        }
        catch (InitializationException exc) {
            // InitializationException is wrapped the same way, with the same message format, so
            // callers see only SoftwareUpdateException.
            throw new SoftwareUpdateException(exc, "Could not send update package %s to access point %d: %s",
                    updatePackage.getIdentifier(), softwareUpdate.getAccessPointId(), exc.getMessage());
        }
    }

    @Override
    public void receive(ModuleSpecificSettings settings) {
        // Nothing to do here for Welrilix
    }
}
