/*
 * Checks a username and password against the stored user inside a transaction of its own. On
 * success it returns the user record itself as the UserId; otherwise it returns UserId.NONE. With
 * checkApiAccess set, only users flagged for API access may log in, and the two-argument
 * constructor leaves it off.
 */
package at.draverel.esl.authentication;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.esl.persistence.record.User;
import at.draverel.toolkit.authentication.Authenticator;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

public class UserAuthenticator implements Authenticator {

    static ESLLogger logger = ESLLogger.getLogger(UserAuthenticator.class);

    private final UserDataset userDataset;
    private final boolean checkApiAccess;
    private final TransactionSupplier transactionSupplier;

    public UserAuthenticator(TransactionSupplier transactionSupplier, UserDataset userDataset) {
        this(transactionSupplier, userDataset, false);
    }

    public UserAuthenticator(TransactionSupplier transactionSupplier, UserDataset userDataset, boolean checkApiAccess) {
        this.transactionSupplier = transactionSupplier;
        this.userDataset = userDataset;
        this.checkApiAccess = checkApiAccess;
    }

    @Override
    public UserId authorize(String name, String password) {
        try {
            Transaction<?> transaction = transactionSupplier.newTransaction();
            try {
                User user = queryUser(name, transaction);
                transaction.commit();

                // With checkApiAccess false, any user found reaches the password check. With it
                // true, a user whose API access is false is refused before the password is
                // verified.
                if (user != null && (checkApiAccess && user.getApiAccess() || !checkApiAccess)) {
                    if (user.getAuthenticationUser().getPassword().verify(password)) {
                        return user;
                    }
                }
            } catch (Exception exc) {
                // Exceptions from the lookup or the password check are rolled back and logged
                // instead of thrown, so the caller receives UserId.NONE.
                transaction.rollback();
                logger.logException(exc);
            }
        } catch (DatasetException exc) {
            logger.warn("Could not validate authentication: %s", exc.getMessage());
            logger.logException(exc);
        }
        return UserId.NONE;
    }

    private User queryUser(String name, Transaction<?> transaction) throws DatasetException {
        try {
            User user = userDataset.queryByUsername(name, transaction);
            return user;
        } catch (Exception e) {
            // Any lookup failure, checked or not, is wrapped in DatasetException, and the caller's
            // catch of Exception then handles it.
            throw new DatasetException(e);
        }
    }
}
