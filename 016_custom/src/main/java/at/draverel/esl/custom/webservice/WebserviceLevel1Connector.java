/*
 * Wires the level-1 web service into the level-1 interface. The constructor creates nine request
 * handlers and registers each with the interface, passing the interface to all of them except the
 * template and logging handlers. Every notification callback and the run, cleanup and shutdown
 * methods have empty bodies. After construction, the connector's only effect comes through the
 * handlers it registered.
 */
package at.draverel.esl.custom.webservice;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.level1.LegacyWebserviceConnector;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.custom.level1.http.ESLWebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.ExportLevel1WebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.ImageRenderingWebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.ImportLevel1WebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.Level1WebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.LoggingWebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.TemplateSourceWebserviceRequestHandler;
import at.draverel.esl.custom.level1.http.UpdateImageWebserviceRequestHandler;
import at.draverel.esl.server.http.QuerySummaryRequestHandler;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceRequestHandler;

public class WebserviceLevel1Connector implements Level1Connector, LegacyWebserviceConnector {

    /**
     * Handlers are registered in the order they are created; if a constructor or a registration
     * throws, the handlers after it are not registered, while registrations already made are not
     * undone here.
     */
    public WebserviceLevel1Connector(Level1Interface level1Interface) throws InitializationException {
        WebserviceRequestHandler level1Handler = new Level1WebserviceRequestHandler(level1Interface);
        level1Interface.registerRequestHandler(level1Handler);
        WebserviceRequestHandler imageRenderingHanlder = new ImageRenderingWebserviceRequestHandler(level1Interface);
        level1Interface.registerRequestHandler(imageRenderingHanlder);
        WebserviceRequestHandler imageHandler = new UpdateImageWebserviceRequestHandler(level1Interface);
        level1Interface.registerRequestHandler(imageHandler);
        WebserviceRequestHandler templateHandler = new TemplateSourceWebserviceRequestHandler();
        level1Interface.registerRequestHandler(templateHandler);
        WebserviceRequestHandler eslHandler = new ESLWebserviceRequestHandler(level1Interface);
        level1Interface.registerRequestHandler(eslHandler);
        WebserviceRequestHandler querySummaryHandler =
                new QuerySummaryRequestHandler(level1Interface);
        level1Interface
                .registerRequestHandler(querySummaryHandler);
        WebserviceRequestHandler exportHandler = new ExportLevel1WebserviceRequestHandler(
                level1Interface);
        level1Interface.registerRequestHandler(exportHandler);
        WebserviceRequestHandler importHandler = new ImportLevel1WebserviceRequestHandler(
                level1Interface);
        level1Interface.registerRequestHandler(importHandler);
        WebserviceRequestHandler loggingHandler = new LoggingWebserviceRequestHandler();
        level1Interface.registerRequestHandler(loggingHandler);
    }

    /**
     * Update results are ignored.
     */
    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {
    }

    @Override
    public void notifyLabelStatusChanged() {
    }

    /**
     * Label events are dropped without being passed on.
     */
    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {
    }

    @Override
    public void notifyEslProblem() {
    }

    /**
     * Returns at once; there is no loop or background work here.
     */
    @Override
    public void run() {
    }

    /**
     * daysToKeep is ignored and nothing is removed.
     */
    @Override
    public void cleanup(int daysToKeep) {
    }

    /**
     * Nothing is released, and the handlers registered in the constructor are not unregistered
     * here.
     */
    @Override
    public void shutdown() {
    }

}
