/*
 * Stores User records and queries them by username. store lets an admin or system role save any
 * users, while any other role may only save a single record whose username matches its own. On
 * refusal no record is written; each record is marked FAILED and listeners are notified of the
 * records.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.Collection;
import java.util.Map;

import org.hibernate.Query;

public class UserDataset extends KeepDeletedORMDataset<User> {

    public UserDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(User.class, datasetPermissions);
    }

    public User queryByUsername(String username, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        final Query query = ormTransaction
                .createQuery("select u from User u where u.username = :username")
                .setParameter("username", username);

        // The result is passed through as querySingleRow returns it, with no further check here.
        final User user = ormTransaction.querySingleRow(query, User.class);

        return user;
    }

    @Override
    public void store(Collection<User> records, UserId permissionsToCheck, Transaction<?> transaction)
            throws DatasetException {
        // When the check fails nothing reaches the superclass store, so no record is written.
        if (checkUsedDependentPermissions(records, permissionsToCheck)) {
            super.store(records, permissionsToCheck, transaction);
        } else {
            for (User record : records) {
                // Marking the records FAILED tells listeners that the save was refused.
                record.setCommitState(CommitState.FAILED);
                notifyRecordsModified(records, transaction);
            }
        }
    }

    private boolean checkUsedDependentPermissions(Collection<User> records, UserId permissionsToCheck) {
        // Admin and system roles pass without looking at the records.
        if (permissionsToCheck.getRole().isAdmin() || permissionsToCheck.getRole().isSystem()) {
            return true;
        } else if (records.size() == 1) {
            // a non-privileged user may only modify its own record
            for (User record : records) {
                logger.info("Checking permissions for user %s to modify user %s", record.getUsername(),
                        permissionsToCheck.getUsername());
                // The loop returns on its single iteration; the match is an exact, case-sensitive
                // comparison.
                return record.getUsername().equals(permissionsToCheck.getUsername());
            }
        }
        // Reached for a non-privileged role with zero or several records; two records, even both
        // its own, are refused.
        return false;
    }

}
