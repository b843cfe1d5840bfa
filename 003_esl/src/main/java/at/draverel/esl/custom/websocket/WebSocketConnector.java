/*
 * Level-2 connector that hosts the article web socket on an embedded Grizzly HTTP server for as
 * long as the connector exists. The constructor sends java.util.logging output to SLF4J, creates
 * the server on port 8010 and adds web socket support to each of its listeners. It then registers
 * the application with the global web socket engine and starts the server. If the start fails, the
 * application is unregistered and an IllegalStateException is thrown. shutdown() undoes the
 * registration and stops the server. All other callbacks are ignored.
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
import org.slf4j.bridge.SLF4JBridgeHandler;

public class WebSocketConnector implements Level2Connector {

    static ESLLogger logger = ESLLogger.getLogger(WebSocketConnector.class);

    private final HttpServer httpServer;
    private final ArticleWebSocketApplication application;

    public WebSocketConnector(Level2Interface eslInterface) {
        // The existing root handlers are removed before the bridge is installed, so that
        // java.util.logging records go only to SLF4J and are not also printed by the default
        // console handler.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();

        logger.info("Starting Grizzly Webserver");
        WebSocketAddOn addOn = new WebSocketAddOn();
        this.httpServer = HttpServer.createSimpleServer("/esl", 8010);
        // The add-on has to be on the listeners before start(), because only then do they handle
        // web socket upgrade requests.
        for (NetworkListener listener : httpServer.getListeners())
            listener.registerAddOn(addOn);

        this.application = new ArticleWebSocketApplication(eslInterface);
        // The engine is a process-wide singleton. Any application registered with it keeps
        // receiving requests until it is unregistered, which is why the failure path and
        // shutdown() both unregister it.
        WebSocketEngine.getEngine().register(application);
        try {
            this.httpServer.start();
        } catch (IOException e) {
            WebSocketEngine.getEngine().unregister(application);
            throw new IllegalStateException("Grizzly Webserver could not be started", e);
        }
    }

    @Override
    public void run() {
        // not used
    }

    @Override
    public void cleanup(int daysToKeep) {
        // not used
    }

    @Override
    public void shutdown() {
        logger.info("Stopping Grizzly Webserver");
        // This reverses the constructor's order: the application is unregistered first, and then
        // the server is stopped.
        WebSocketEngine.getEngine().unregister(application);
        this.httpServer.stop();
    }

    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {
        // not used
    }

    public void notifyMatchingModified(Matching matching) throws Exception {
        // not used
    }

    @Override
    public void notifyLabelStatusChanged() {
        // not used
    }

    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {
        // not used
    }

    @Override
    public void notifyEslProblem() {
        // not used
    }

}
