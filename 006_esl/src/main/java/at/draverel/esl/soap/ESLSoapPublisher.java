/*
 * Publishes a SOAP service object over HTTPS with basic authentication and later shuts it down.
 * The constructor builds a TLS context from the shared key store, which serves both as the source
 * of the server's own keys and as its trust store. It then starts an HTTPS server on the local
 * host address with a ten-thread pool and publishes the endpoint at the /soap context, where an
 * authenticator checks credentials against the user dataset. stopSoapService reverses this:
 * endpoint first, then the server, then its executor.
 */
package at.draverel.esl.soap;

import at.draverel.esl.certificate.ESLKeyStore;
import at.draverel.esl.persistence.DatasetRegistry;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.esl.persistence.record.User;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.Endpoint;

public class ESLSoapPublisher {

    static ESLLogger logger = ESLLogger.getLogger(ESLSoapPublisher.class);

    public static final int DEFAULT_SOAP_PORT = 7999;
    private static final String REALM = "Acme Core";
    private static final String CONTEXT_PATH = "/soap";
    /**
     * Passed as the key password when the key manager factory reads the key store.
     */
    private static final String INTERNAL_ALIAS_CERTIFICATE = "<keystore-password>";

    private Endpoint endpoint;
    private HttpsServer httpServer;

    /**
     * Delegates with DEFAULT_SOAP_PORT, 7999.
     */
    public ESLSoapPublisher(Object soapObject, TransactionSupplier transactionSupplier, DatasetRegistry datasetFactory) {
        this(DEFAULT_SOAP_PORT, soapObject, transactionSupplier, datasetFactory);

    }

    public ESLSoapPublisher(int port, Object soapObject, TransactionSupplier transactionSupplier, DatasetRegistry datasetFactory) {
        // Any failure is only logged, so the object can be left with endpoint or httpServer still
        // null, and stopSoapService checks for both.
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ESLKeyStore eslKeyStore = ESLKeyStore.getInstance();

            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyFactory.init(eslKeyStore.getKeyStore(), INTERNAL_ALIAS_CERTIFICATE.toCharArray());

            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(eslKeyStore.getKeyStore());

            ssl.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), new SecureRandom());

            HttpsConfigurator configurator = new HttpsConfigurator(ssl);
            // Binds to the address the local host name resolves to, not to all interfaces, with a
            // connection backlog of 10.
            httpServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLocalHost().getHostAddress(), port), 10);

            httpServer.setHttpsConfigurator(configurator);
            httpServer.setExecutor(Executors.newFixedThreadPool(10));
            httpServer.start();

            endpoint = Endpoint.create(soapObject);
            HttpContext context = httpServer.createContext(CONTEXT_PATH);
            // Requests to the context are checked against users from the dataset looked up for
            // User.class before the endpoint handles them.
            context.setAuthenticator(new ESLSoapBasicAuthenticator(REALM, transactionSupplier, datasetFactory.getDataset(User.class, UserDataset.class)));
            endpoint.publish(context);

        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    public void stopSoapService() {
        if (endpoint != null) {
            endpoint.stop();
        }
        if (httpServer == null) {
            return;
        }
        // A zero delay stops at once without waiting for open exchanges to finish, and the pool
        // made in the constructor is then shut down so its threads do not linger.
        httpServer.stop(0);
        Executor executor = httpServer.getExecutor();
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

}
