package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.WebserviceException;

/**
 * Decides how a thin AP's HTTP endpoint is started, stopped and addressed. Implementations may
 * leave start, stop or shutdown empty.
 */
public interface ThinAccessPointWebServerConfiguration {

    /**
     * Start the web server if required.
     *
     * @param httpServer instance of the server
     * @throws WebserviceException if the server could not be started
     */
    void startServer(BasicHttpServer httpServer) throws WebserviceException;

    /**
     * Stop the web server if required.
     *
     * @param httpServer  instance of the server
     */
    void stopServer(BasicHttpServer httpServer);

    /**
     * Returns a {@link ServiceAddress} which allows a client to connect
     * to this web server.
     */
    ServiceAddress createServiceAddress(boolean ssl, String ipAddress);

    /**
     * Frees or releases resources.
     */
    void shutdown();


}
