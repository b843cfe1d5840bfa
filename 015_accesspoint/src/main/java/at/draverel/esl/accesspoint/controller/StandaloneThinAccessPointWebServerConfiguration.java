/*
 * Web server setting that runs the HTTP server standalone on a fixed port. startServer makes the
 * given server listen on that port, stopServer and shutdown do nothing, and createServiceAddress
 * always builds a non-SSL address on that port, whatever ssl flag is passed.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.WebserviceException;

public class StandaloneThinAccessPointWebServerConfiguration implements ThinAccessPointWebServerConfiguration {

    /**
     * HTTP port.
     */
    private final int port;

    public StandaloneThinAccessPointWebServerConfiguration(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // The table model shows the port number itself for this type instead of this text.
        return String.format("standalone on port %d", getPort());
    }

    @Override
    public void startServer(BasicHttpServer httpServer) throws WebserviceException {
        httpServer.listen(getPort(), false, 4, null, false);
    }

    @Override
    public void stopServer(BasicHttpServer httpServer) {
        // the HTTP server is left running
    }

    @Override
    public ServiceAddress createServiceAddress(boolean ssl, String ipAddress) {
        return new ServiceAddress(false, ipAddress, getPort());
    }

    @Override
    public void shutdown() {

    }
}
