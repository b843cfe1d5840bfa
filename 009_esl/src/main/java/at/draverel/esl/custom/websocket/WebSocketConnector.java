/*
 * Starts an embedded Grizzly HTTP server on port 8010 under the context path /esl, with WebSocket
 * support, and registers an ArticleWebSocketApplication built from the given Level2Interface so
 * that clients can connect over WebSockets. The server is already running when the constructor
 * returns. shutdown reverses the setup: it unregisters that same application from the process-wide
 * WebSocketEngine, then stops the server.
 */
package at.draverel.esl.custom.websocket;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.websockets.WebSocketAddOn;
import org.glassfish.grizzly.websockets.WebSocketEngine;

public class WebSocketConnector implements Level2Connector {

    static ESLLogger logger = ESLLogger.getLogger(WebSocketConnector.class);

    private final HttpServer httpServer;
    private final ArticleWebSocketApplication application;

    public WebSocketConnector(Level2Interface eslInterface) throws IOException {
        // Set before any server code runs so that java.util.logging output from Grizzly goes
        // through the Log4j bridge; the JUL LogManager reads this property only when it first
        // initialises.
        System.setProperty("java.util.logging.manager", "org.apache.logging.log4j.jul.LogManager");

        logger.info("Starting Grizzly Webserver");
        final WebSocketAddOn addon = new WebSocketAddOn();

        httpServer = HttpServer.createSimpleServer("/esl", 8010);
        // Each listener needs the add-on registered before start so it can accept WebSocket
        // upgrade requests.
        for (NetworkListener listener : httpServer.getListeners()) {
            listener.registerAddOn(addon);
        }
        application = new ArticleWebSocketApplication(eslInterface);
        // The engine is a process-wide singleton, which is why shutdown must unregister this exact
        // application instance.
        WebSocketEngine.getEngine().register(application);
        // Can throw IOException, for example when port 8010 is already bound, and the constructor
        // passes it on to its caller.
        httpServer.start();
    }

    @Override
    public void run() {
    }

    @Override
    public void cleanup(int days) {
    }

    @Override
    public void shutdown() {
        logger.info("Stopping Grizzly Webserver");
        WebSocketEngine.getEngine().unregister(application);
        httpServer.stop();
    }

    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {

    }

    @Override
    public void notifyMatchingModified(Matching matching) throws Exception {

    }

    @Override
    public void notifyLabelStatusChanged() {

    }

    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {

    }

    @Override
    public void notifyEslProblem() {

    }

}
