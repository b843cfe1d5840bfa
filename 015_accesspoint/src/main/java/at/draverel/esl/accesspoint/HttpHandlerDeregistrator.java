/*
 * Lets stopping an HTTP server sit in a list of Shutdownable objects. It keeps the server and the
 * web server configuration that starts it, and on shutdown asks that same configuration to stop
 * the server.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.controller.ThinAccessPointWebServerConfiguration;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.BasicHttpServer;

public class HttpHandlerDeregistrator implements Shutdownable {
    
    private final BasicHttpServer httpServer;
    
    private final ThinAccessPointWebServerConfiguration webServerConfiguration;
    
    public HttpHandlerDeregistrator(BasicHttpServer httpServer,
            ThinAccessPointWebServerConfiguration webServerConfiguration) {
        this.httpServer             = httpServer;
        this.webServerConfiguration = webServerConfiguration;
    }
    
    @Override
    public void shutdown() {
        webServerConfiguration.stopServer(httpServer);
    }
    
}
