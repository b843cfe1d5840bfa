/*
 * Lets a caller queue one software update package for a set of access point ids within a given
 * transaction.
 */
package at.draverel.esl.server.provisioning.softwareupdate;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;

import java.util.Collection;

public interface AccessPointUpdateInterface {

    void forceSoftwareUpdate(Collection<Integer> apid, AccessPointUpdatePackageRecord updatePackage, Transaction<?> transaction);

}
