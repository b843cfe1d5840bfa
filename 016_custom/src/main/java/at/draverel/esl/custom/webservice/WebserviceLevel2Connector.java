/*
 * Wires the level-2 web service into the level-2 interface. The constructor creates six request
 * handlers, each given the interface, and registers them in order. All callbacks, along with run,
 * cleanup and shutdown, have empty bodies, so this connector acts only through those handlers.
 */
package at.draverel.esl.custom.webservice;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.level1.LegacyWebserviceConnector;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.custom.level2.http.ExportLevel2WebserviceRequestHandler;
import at.draverel.esl.custom.level2.http.ImportLevel2WebserviceRequestHandler;
import at.draverel.esl.custom.level2.http.ModifyMatchingsWebserviceRequestHandler;
import at.draverel.esl.custom.level2.http.QueryArticleWebserviceRequestHandler;
import at.draverel.esl.custom.level2.http.UpdateArticleWebserviceRequestHandler;
import at.draverel.esl.custom.level2.http.UpdateTemplateWebserviceRequestHandler;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceRequestHandler;

public class WebserviceLevel2Connector implements Level2Connector, LegacyWebserviceConnector {

    /**
     * If a handler constructor or a registration throws, the handlers after it are not registered,
     * while registrations already made are not undone here.
     */
    public WebserviceLevel2Connector(Level2Interface level2Interface) throws InitializationException {
        WebserviceRequestHandler handler = new ModifyMatchingsWebserviceRequestHandler(level2Interface);
        level2Interface.registerRequestHandler(handler);
        WebserviceRequestHandler updateArticleHandler = new UpdateArticleWebserviceRequestHandler(level2Interface);
        level2Interface.registerRequestHandler(updateArticleHandler);
        WebserviceRequestHandler updateTemplateHandler = new UpdateTemplateWebserviceRequestHandler(level2Interface);
        level2Interface.registerRequestHandler(updateTemplateHandler);
        WebserviceRequestHandler queryArticleHandler = new QueryArticleWebserviceRequestHandler(level2Interface);
        level2Interface.registerRequestHandler(queryArticleHandler);

        WebserviceRequestHandler exportHandler = new ExportLevel2WebserviceRequestHandler(level2Interface);
        level2Interface.registerRequestHandler(exportHandler);
        WebserviceRequestHandler importHandler = new ImportLevel2WebserviceRequestHandler(
                level2Interface);
        level2Interface.registerRequestHandler(importHandler);
    }

    /**
     * Declared to throw Exception, but the empty body never does; matching changes are not acted
     * on.
     */
    @Override
    public void notifyMatchingModified(Matching matching) throws Exception {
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

    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {
    }

    @Override
    public void notifyEslProblem() {
    }

    /**
     * Returns at once without starting any work.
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
     * Registered handlers are not removed here.
     */
    @Override
    public void shutdown() {
    }

}
