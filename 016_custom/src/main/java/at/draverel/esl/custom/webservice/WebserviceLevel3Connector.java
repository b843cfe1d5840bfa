/*
 * Wires the level-3 web service into the level-3 interface by creating the store/delete, CSV
 * export and CSV import handlers and registering each with it, in that order. Every callback and
 * lifecycle method has an empty body, so the HTTP handlers are the connector's only effect.
 */
package at.draverel.esl.custom.webservice;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.level1.LegacyWebserviceConnector;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.custom.level3.http.ExportLevel3WebserviceRequestHandler;
import at.draverel.esl.custom.level3.http.ImportLevel3WebserviceRequestHandler;
import at.draverel.esl.custom.level3.http.StoreArticleWebserviceRequestHandler;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceRequestHandler;

public class WebserviceLevel3Connector implements Level3Connector, LegacyWebserviceConnector {

    /**
     * A failure while building a handler, such as an InitializationException from the store
     * handler's serializers, stops registration of the handlers after it.
     */
    public WebserviceLevel3Connector(Level3Interface level3Interface) throws InitializationException {
        WebserviceRequestHandler storeArticleHandler = new StoreArticleWebserviceRequestHandler(
                level3Interface);
        level3Interface.registerRequestHandler(storeArticleHandler);
        WebserviceRequestHandler exportHandler = new ExportLevel3WebserviceRequestHandler(
                level3Interface);
        level3Interface.registerRequestHandler(exportHandler);
        WebserviceRequestHandler importHandler = new ImportLevel3WebserviceRequestHandler(
                level3Interface);
        level3Interface.registerRequestHandler(importHandler);
    }

    @Override
    public void notifyMatchingModified(Matching matching) throws Exception {
    }

    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {
    }

    /**
     * Article updates are not passed on anywhere.
     */
    @Override
    public void notifyArticleUpdated(Article article) {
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
     * Returns immediately without starting any work.
     */
    @Override
    public void run() {
    }

    @Override
    public void cleanup(int daysToKeep) {
    }

    /**
     * Nothing is shut down, and the registered handlers are not unregistered here.
     */
    @Override
    public void shutdown() {
    }

}
