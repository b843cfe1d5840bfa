/*
 * Guards the REST API as a Jersey request filter and makes sure every user has an API token. The
 * constructor registers the instance as a listener on the user dataset and on configuration
 * changes, and as a request filter. After that, init must be called with a transaction to fill in
 * missing tokens for existing users and to load the allowed-address list. Each request then
 * passes, in order, a loopback bypass, the source-address check, the global security switch, token
 * authentication with a fallback to Basic, and a role check by HTTP method. Request threads and
 * configuration updates share the allowed-address list under a lock.
 */
package at.draverel.esl.jersey.security;

import at.draverel.esl.authentication.TokenAuthUtils;
import at.draverel.esl.authentication.TokenAuthenticator;
import at.draverel.esl.authentication.UserAuthenticator;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.configuration.ConfigurationChangedListener;
import at.draverel.esl.configuration.ConfigurationStorage;
import at.draverel.esl.jersey.FilterPriority;
import at.draverel.esl.jersey.JerseyResourceConfig;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetModifiedListener;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.esl.persistence.record.User;
import at.draverel.toolkit.NetworkAddress;
import at.draverel.toolkit.NetworkAddressUtils;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.BasicAuthUtils;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.collect.Sets;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.glassfish.grizzly.http.server.Request;

@FilterPriority(1)
public class ApiSecurityManager implements DatasetModifiedListener<User>,
        ContainerRequestFilter, ConfigurationChangedListener
{
	static ESLLogger logger = ESLLogger.getLogger(ApiSecurityManager.class);

    private static final String REALM = "Examplecorp Core Service";
    /**
     * Loopback forms compared verbatim against the remote address string; any other spelling of a
     * loopback address does not match.
     */
    private static final Set<String> LOCALHOST_ADDRESSES = Sets.newHashSet("localhost", "127.0.0.1", "0:0:0:0:0:0:0:1");

    private final UserDataset userDataset;
    private final UserAuthenticator basicAuthenticator;
    private final TokenAuthenticator tokenAuthenticator;
    private final RoleAuthorization roleAuthorization;

    /**
     * Starts empty, so until a non-empty list has been parsed, every address fails the
     * allowed-address check while that check is enabled. The collection is only ever replaced
     * whole, never changed in place, and it is read and written under allowedAddressLock.
     */
    private Collection<NetworkAddress> allowedAddresses = new HashSet<>();
    private final Object allowedAddressLock = new Object();

    /**
     * When true, loopback requests go through the same checks as remote ones instead of bypassing
     * them.
     */
    private final boolean blockLocalhost;

    /**
     * Per-request holder injected by the container; get() yields the server request of the current
     * thread, which supplies the remote address.
     */
    @Context
    private ThreadLocal<Request> httpRequest;

    public ApiSecurityManager(final TransactionSupplier transactionSupplier, final UserDataset userDataset,
            final ConfigurationStorage configurationStorage, final JerseyResourceConfig resourceConfig,
            final boolean blockLocalhost) throws DatasetException
    {
        this.userDataset = userDataset;
        this.blockLocalhost = blockLocalhost;

        basicAuthenticator = new UserAuthenticator(transactionSupplier, userDataset, true);
        tokenAuthenticator = new TokenAuthenticator(transactionSupplier, userDataset);
        roleAuthorization = new MethodBasedRoleAuthorization();

        // All fields the callbacks use are assigned above, so registering this instance last means
        // no callback sees a half-built object.
        this.userDataset.addDatasetModifiedListener(this);
        configurationStorage.addConfigurationChangedListener(this);
        resourceConfig.addRequestFilter(this);
    }

    /**
     * Must run once after construction. It fills in tokens for all stored users within the given
     * transaction and loads the allowed addresses from Config; until then the address list is
     * empty.
     */
    public void init(final Transaction<?> trx) throws DatasetException
    {
        // initial run for existing records
        recordsModified(userDataset.queryAll(trx), trx);

        // read allowed addresses
        parseAllowedAddresses();
    }

    //
    // token generation
    //

    @Override
	public void recordsModified(final Collection<User> records, final Transaction<?> trx)
    {
        // Invoked for the initial query in init and for every later modification of user records.
        // Users whose token is null or only whitespace get a new one; the rest are left alone, so
        // storing a user that already has a token does not replace it.
        for (User user : records) {
            // if we already have a token, skip the generation
            if (user.getApiToken() == null || user.getApiToken().trim().isEmpty()) {
                generateNewToken(user, trx);
            }
        }
    }

    private void generateNewToken(final User user, final Transaction<?> trx)
    {
        String newToken = ApiTokenUtils.generateNewToken();

        user.setApiToken(newToken);

        // A failed store is only logged; the user object keeps the new token in memory even though
        // it was not persisted.
        try {
            userDataset.store(user, User.SYSTEM, trx);
        } catch (DatasetException exc) {
            logger.warn("Could not store new API token for user %s: %s",
                    user.getName(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    //
    // request filtering
    //

    @Override
    public ContainerRequest filter(final ContainerRequest request)
    {
        // Loopback requests skip every later check, including the address list and the role check,
        // unless blockLocalhost is set.
        if (!blockLocalhost && isLocalhost()) {
            // skip authorization if request is comming from localhost
            return request;
        }

        // respondForbidden throws, so a disallowed source ends the request with 403. This runs
        // before the security switch, so address filtering applies even when API security is
        // disabled.
        if (!isValidRemoteAddress()) {
            respondForbidden(request);
        }

        if (!Config.isApiSecurityEnabled()) {
            return request;
        }

        String authorizationHeader = request.getHeaderValue("Authorization");
        // respondUnauthorized throws, so a missing or blank header ends the request with 401 and a
        // Basic challenge.
        if (authorizationHeader == null || authorizationHeader.trim().isEmpty()) {
            respondUnauthorized(request);
        }

        // Token authentication is tried first; authorizeToken returns null when no token can be
        // parsed from the header.
        JerseySecurityContext securityContext = authorizeToken(authorizationHeader);
        request.setSecurityContext(securityContext);

        if ( securityContext == null || 
             !securityContext.getUserId().isAuthorized() ) {
        	
        	// Falls back to Basic credentials from the same header; the Basic context replaces the
        	// token one only when credential parsing succeeded.
        	securityContext = authorizeBasic(authorizationHeader);
        	if( securityContext != null ) {
        		request.setSecurityContext(securityContext);
        	}
        	
	        // Neither scheme produced an authorized user, so the request is rejected with 401.
	        if ( securityContext == null || 
	        	 !securityContext.getUserId().isAuthorized() ) {
	            respondUnauthorized(request);
	        }
        }

        // Reached only with an authorized context; its role must permit the request's HTTP method,
        // otherwise the request also gets 401.
        if (!isRoleAuthorized( securityContext.getUserId(), request )) {
            respondUnauthorized(request);
        }

        return request;
    }

    /**
     * Parses a token from the header and resolves it to a user id through tokenAuthenticator; the
     * principal carries both the username and the raw token. Returns null only when no token is
     * parsed, and filter checks the user id's isAuthorized flag on the result.
     */
    public JerseySecurityContext authorizeToken( String authorizationHeader )
    {
    	String userToken = TokenAuthUtils.parseToken(authorizationHeader);
    	if( userToken == null ) {
    		return null;
    	}
    	
        // Get User-ID from token
        UserId userId = TokenAuthUtils.authorizeWithToken(userToken, tokenAuthenticator);
        JerseySecurityContext securityContext = new JerseySecurityContext(new TokenPrincipal( userId.getUsername(), userToken ), userId);
        
        return securityContext;
    }
    
    /**
     * Parses Basic credentials from the header and resolves them to a user id through
     * basicAuthenticator. Returns null only when no credentials are parsed, and filter decides
     * acceptance from the user id.
     */
    public JerseySecurityContext authorizeBasic( String authorizationHeader )
    {
    	UsernamePasswordCredentials creds = BasicAuthUtils.parseCredentials(authorizationHeader);
    	if( creds == null ) {
    		return null;
    	}
    	
        // Get User-ID from credentials
        UserId userId = BasicAuthUtils.authorize(creds.getUserName(), creds.getPassword(), basicAuthenticator);
        JerseySecurityContext securityContext = new JerseySecurityContext( creds.getUserPrincipal(), userId );
        
        return securityContext;
    }
    
    /**
     * True when the allowed-address check is switched off. Otherwise the current request's remote
     * address must match at least one parsed entry, so an empty list or a missing injected request
     * yields false.
     */
    private boolean isValidRemoteAddress()
    {
        if (!Config.isApiSecurityAllowedAddressesEnabled()) {
            // allowed addresses not enabled,
            // allow everything
            return true;
        }

        synchronized (allowedAddressLock) {
            String remoteAddress = null;
            if (httpRequest != null) {
                remoteAddress = httpRequest.get().getRemoteAddr();
            }

            for (NetworkAddress networkAddress: allowedAddresses) {
                if (remoteAddress != null && networkAddress.isValid(remoteAddress)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only for an injected request whose remote address equals one of LOCALHOST_ADDRESSES
     * exactly.
     */
    private boolean isLocalhost()
    {
        if (httpRequest != null) {
            String remoteAddr = httpRequest.get().getRemoteAddr();

            return (remoteAddr != null &&
                    LOCALHOST_ADDRESSES.contains(remoteAddr));
        }

        return false;
    }

    /**
     * Test the role of the authenticated User
     */
    private boolean isRoleAuthorized(final UserId userId, final ContainerRequest request)
    {
        return roleAuthorization.isRoleAuthorized(userId.getRole(), request);
    }

    /**
     * Always throws a 401 response whose challenge names REALM; it never returns normally.
     */
    private WebApplicationException respondUnauthorized(final ContainerRequest request)
    {
        throw new WebApplicationException(
            Response.status(Response.Status.UNAUTHORIZED)
                .header("WWW-Authenticate", "Basic realm=\""+ REALM + "\"")
                .build()
        );
    }

    /**
     * Always throws a 403 plain-text response; it never returns normally.
     */
    private WebApplicationException respondForbidden(final ContainerRequest request)
    {
        throw new WebApplicationException(
            Response.status(Response.Status.FORBIDDEN)
                .type("text/plain")
                .entity("Requests from source address not allowed")
                .build()
        );
    }

    //
    // ConfigurationChangedListener implementation
    //

    @Override
    public void configurationChanged(
        final String key, final String value, final Transaction<?> trx
    ) throws Exception {
        // Only the allowed-address key triggers a re-parse; other configuration changes are
        // ignored.
        if (key.equals("apiSecurityAllowedAddresses")) {
            parseAllowedAddresses();
        }
    }

    /**
     * A null or empty setting, or a parse failure, leaves the previous list in place, so clearing
     * the setting does not clear the list. Parsing happens outside the lock, and only the swap of
     * the new list takes place under it.
     */
    private void parseAllowedAddresses()
    {
        String allowedAddressString = Config.getApiSecurityAllowedAddresses();
        if (allowedAddressString != null && !allowedAddressString.isEmpty()) {
            try {
                Collection<NetworkAddress> newAddresses = NetworkAddressUtils
                    .parseNetworkAddresses(allowedAddressString);

                synchronized (allowedAddressLock) {
                    allowedAddresses = Collections.unmodifiableCollection(newAddresses);
                }
            } catch (final Exception exc) {
                logger.warn("Could not parse allowed addresses: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
    }
}
