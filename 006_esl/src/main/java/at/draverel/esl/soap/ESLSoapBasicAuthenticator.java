package at.draverel.esl.soap;

import at.draverel.esl.authentication.UserAuthenticator;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.net.httpserver.BasicAuthenticator;

/**
 * Simple Basic authenticator using the user object store
 */
public class ESLSoapBasicAuthenticator
    extends BasicAuthenticator {

    static ESLLogger logger = ESLLogger.getLogger(ESLSoapBasicAuthenticator.class);

    private UserAuthenticator userAuthenticator;


    private ESLSoapBasicAuthenticator(String realm) {
        super(realm);
    }


    public ESLSoapBasicAuthenticator(String realm, TransactionSupplier transactionSupplier, UserDataset userDataset) {
        this(realm);
        this.userAuthenticator = new UserAuthenticator(transactionSupplier, userDataset);
    }


    @Override
    public boolean checkCredentials(String username, String password) {
        return authorize(username, password).isAuthorized();
    }


    /**
     * Check credentials and return authenticated user
     * @param username requested username
     * @param password requested user password
     * @return authenticated user id
     */
    public UserId authorize(String username, String password) {
        return userAuthenticator.authorize(username, password);
    }
}
