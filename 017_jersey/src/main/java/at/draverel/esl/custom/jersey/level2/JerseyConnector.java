/*
 * Plugs the level 2 REST layer into the ESL host. At construction it reads its settings from the
 * level 1 interface. It then makes the level 2 interface and one shared ArticleXMLSerializer
 * injectable through @Context, and registers the article, export, import and matching resource
 * classes. After that the lifecycle and notification callbacks have nothing to do and are left
 * empty. The only live query is whether cross-origin requests from any origin are allowed.
 */
package at.draverel.esl.custom.jersey.level2;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.custom.jersey.configuration.JerseyConfiguration;
import at.draverel.esl.custom.jersey.level2.resource.ArticleResource;
import at.draverel.esl.custom.jersey.level2.resource.Level2ExportResource;
import at.draverel.esl.custom.jersey.level2.resource.Level2ImportResource;
import at.draverel.esl.custom.jersey.level2.resource.MatchingResource;
import at.draverel.esl.custom.level1.JaxRsWebserviceConnector;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.xml.ArticleXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.inject.SingletonTypeInjectableProvider;

import javax.ws.rs.core.Context;

public class JerseyConnector implements Level2Connector, JaxRsWebserviceConnector {

    static ESLLogger logger = ESLLogger.getLogger(JerseyConnector.class);

    /**
     * Built once in the constructor from the level 1 interface; read afterwards only by
     * isAllowAllOrigins.
     */
    private final JerseyConfiguration configuration;

    public JerseyConnector(Level2Interface eslInterface) throws InitializationException {
        configuration = new JerseyConfiguration(eslInterface.getLevel1Interface());
        // The provider is keyed on Level2Interface.class, so resources that declare a @Context
        // Level2Interface field get this same instance; the empty braces create an anonymous
        // subclass of Jersey's provider.
        eslInterface.registerSingleton(new SingletonTypeInjectableProvider<Context, ESLInterface>(Level2Interface.class, eslInterface){});
        // One serializer instance is handed to every resource that injects it, such as the article
        // preview endpoints.
        eslInterface.registerSingleton(new SingletonTypeInjectableProvider<Context, ArticleXMLSerializer>(ArticleXMLSerializer.class, new ArticleXMLSerializer()){});
        // Resources are registered by class here, and their @Context fields are filled from the
        // providers registered above.
        eslInterface.registerResourceClass(ArticleResource.class);
        eslInterface.registerResourceClass(Level2ExportResource.class);
        eslInterface.registerResourceClass(Level2ImportResource.class);
        eslInterface.registerResourceClass(MatchingResource.class);
    }

    @Override
    public void run() {
        //No Implementation required
    }

    @Override
    public void cleanup(int purgeOfferAfterDays) {
        //No Implementation required
    }

    @Override
    public void shutdown() {
        //No Implementation required
    }

    @Override
    public void notifyUpdateFinished(UpdateResult result) {
        //No Implementation required
    }

    @Override
    public void notifyLabelStatusChanged() {
        //No Implementation required
    }

    @Override
    public void notifyLabelEvent(LabelEvent event) {
        //No Implementation required
    }

    @Override
    public void notifyEslProblem() {
        //No Implementation required
    }

    @Override
    public void notifyMatchingModified(Matching matching) throws Exception {
        //No Implementation required
    }

    @Override
    public boolean isAllowAllOrigins() {
        return configuration.isAllowAllOrigins();
    }
}
