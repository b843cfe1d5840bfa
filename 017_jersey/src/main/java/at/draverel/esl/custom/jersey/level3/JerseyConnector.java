package at.draverel.esl.custom.jersey.level3;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.custom.jersey.configuration.JerseyConfiguration;
import at.draverel.esl.custom.jersey.level3.resource.ArticleStoreResource;
import at.draverel.esl.custom.jersey.level3.resource.Level3ExportResource;
import at.draverel.esl.custom.jersey.level3.resource.Level3ImportResource;
import at.draverel.esl.custom.level1.JaxRsWebserviceConnector;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.inject.SingletonTypeInjectableProvider;

import javax.ws.rs.core.Context;

/**
 * In this mode (Level3) you use the level3 connector and
 * export and import your articles using a REST-WS interface.
 *
 * This connector registers the REST resource classes from this
 * package with the underlying service.
 */
public class JerseyConnector implements Level3Connector, JaxRsWebserviceConnector {

    static ESLLogger logger = ESLLogger.getLogger(JerseyConnector.class);

    private final JerseyConfiguration configuration;

    /**
     * @param level3Interface The service interface
     * @throws InitializationException Occurs, if the connector cannot be initialized.
     */
    public JerseyConnector(Level3Interface level3Interface) throws InitializationException {
        // Settings come from the level1 interface once, at construction; isAllowAllOrigins reads
        // them later without reloading.
        configuration = new JerseyConfiguration(level3Interface.getLevel2Interface().getLevel1Interface());

        // Makes this Level3Interface injectable into @Context fields of the resources below. The
        // empty body creates an anonymous subclass, which the abstract Jersey provider type
        // requires.
        level3Interface.registerSingleton(new SingletonTypeInjectableProvider<Context, ESLInterface>(Level3Interface.class, level3Interface) {});
        // These classes are created by Jersey per request and receive their dependencies through
        // @Context fields, not through this connector.
        level3Interface.registerResourceClass(ArticleStoreResource.class);
        level3Interface.registerResourceClass(Level3ExportResource.class);
        level3Interface.registerResourceClass(Level3ImportResource.class);
    }

    @Override
    public void run() {
        // You can place here your own logic
    }

    /**
     * Nothing to remove here, so numberOfDaysToKeep is ignored.
     */
    @Override
    public void cleanup(int numberOfDaysToKeep) {

    }

    @Override
    public void shutdown() {
        // Your are free to place your final shutdown
        // routines here
    }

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

    @Override
    public void notifyMatchingModified(Matching matching) throws Exception {

    }

    @Override
    public void notifyArticleUpdated(Article article) {

    }

    @Override
    public boolean isAllowAllOrigins() {
        // Value is fixed by the configuration read in the constructor.
        return configuration.isAllowAllOrigins();
    }
}
