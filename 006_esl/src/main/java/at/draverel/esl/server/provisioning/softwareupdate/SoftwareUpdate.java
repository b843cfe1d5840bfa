/*
 * Holds one pending software update for an access point: its id, the update package record and the
 * update record, as passed to SoftwareUpdateModule.sendSoftwareUpdate. All three fields are final
 * and set once in the constructor, with no null checks.
 */
package at.draverel.esl.server.provisioning.softwareupdate;

import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.esl.persistence.record.AccessPointUpdateRecord;

public class SoftwareUpdate {
    private final Integer accessPointId;
    private final AccessPointUpdatePackageRecord updatePackage;
    private final AccessPointUpdateRecord update;

    public SoftwareUpdate(Integer accessPointId, AccessPointUpdatePackageRecord updatePackage,
                          AccessPointUpdateRecord update) {
        this.accessPointId = accessPointId;
        this.updatePackage = updatePackage;
        this.update = update;
    }

    public Integer getAccessPointId() {
        return accessPointId;
    }

    public AccessPointUpdatePackageRecord getUpdatePackage() {
        return updatePackage;
    }

    public AccessPointUpdateRecord getUpdate() {
        return update;
    }
}
