/*
 * Resolves an API token to the stored user that owns it. Each call opens a transaction, loads
 * every user and commits, then compares the token with each user's API token in memory, and the
 * first match wins. A matching user without API access comes back as a UserId that keeps the
 * user's name, role and id but reports itself unauthorized. Any other outcome, failures included,
 * yields UserId.NONE.
 */
package at.draverel.esl.authentication;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.esl.persistence.record.User;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

public class TokenAuthenticator {

    static ESLLogger logger = ESLLogger.getLogger(TokenAuthenticator.class);

    private final UserDataset userDataset;
    private final TransactionSupplier transactionSupplier;

    public TokenAuthenticator(TransactionSupplier transactionSupplier, UserDataset userDataset) {
        this.transactionSupplier = transactionSupplier;
        this.userDataset = userDataset;
    }

    public UserId authorize(String token) {
        try {
            Transaction<?> transaction = transactionSupplier.newTransaction();
            try {
                List<User> users = userDataset.queryAll(transaction);
                // Committed right after the read, because the scan below needs no further database
                // access.
                transaction.commit();

                for (User user : users) {
                    String userToken = user.getApiToken();

                    // Users with a null or empty stored token never match, and a null token
                    // matches nobody, so both fall through to UserId.NONE.
                    if (token != null && userToken != null && !userToken.isEmpty() && token.equals(userToken)) {
                        if (user.getApiAccess() != null && user.getApiAccess()) {
                            return user;
                        }
                        // The getters of the returned wrapper read the user record each time they
                        // are called.
                        return unauthorizedUser(user);
                    }
                }
            } catch (Exception exc) {
                // A failure during the read or the scan is rolled back and logged instead of
                // thrown, and the method then returns UserId.NONE.
                transaction.rollback();
                logger.logException(exc);
            }
        } catch (DatasetException exc) {
            logger.warn("Could not validate token credentials: %s", exc.getMessage());
            logger.logException(exc);
        }
        return UserId.NONE;
    }

    private UserId unauthorizedUser(User user) {
        return new UserId() {

            @Override
            public boolean isAuthorized() {
                return false;
            }

            @Override
            public String getUsername() {
                return user.getUsername();
            }

            @Override
            public Role getRole() {
                return user.getRole();
            }

            @Override
            public Long getId() {
                return user.getId();
            }
        };
    }
}
