/*
 * Registers a label-detail REST resource with the Level1 interface and otherwise does no work in
 * the connector lifecycle. The constructor reads the Jersey settings, makes the interface
 * injectable through @Context, and registers LabelDetailResource. The run, cleanup, shutdown and
 * notification callbacks are empty.
 */
package at.draverel.esl.custom.jersey.advanced.level1;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.custom.jersey.advanced.level1.resource.LabelDetailResource;
import at.draverel.esl.custom.jersey.configuration.JerseyConfiguration;
import at.draverel.esl.custom.level1.JaxRsWebserviceConnector;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.inject.SingletonTypeInjectableProvider;

import javax.ws.rs.core.Context;

/**
 * This connector provides some advanced features, like issuing tasks directly.
 * <p/>
 */
public class AdvancedJerseyConnector implements Level1Connector, JaxRsWebserviceConnector {

    static ESLLogger logger = ESLLogger.getLogger( AdvancedJerseyConnector.class );

    private final JerseyConfiguration configuration;

    public AdvancedJerseyConnector( Level1Interface eslInterface ) throws InitializationException {
        configuration = new JerseyConfiguration( eslInterface );
        // The anonymous subclass keeps the generic arguments at runtime, which Jersey's injectable
        // provider reads. It binds @Context injection of Level1Interface to this instance, which
        // fills the field in LabelDetailResource.
        eslInterface.registerSingleton( new SingletonTypeInjectableProvider<Context, ESLInterface>( Level1Interface.class, eslInterface ){} );
        eslInterface.registerResourceClass( LabelDetailResource.class );

    }

    @Override
    public void run() {

    }

    @Override
    public void cleanup( int maxAgeDays ) {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void notifyUpdateFinished( UpdateResult result ) {

    }

    @Override
    public void notifyLabelStatusChanged() {

    }

    @Override
    public void notifyLabelEvent( LabelEvent event ) {

    }

    @Override
    public void notifyEslProblem() {

    }

    /**
     * Reads the flag from the JerseyConfiguration created in the constructor.
     */
    public boolean isAllowAllOrigins() {
        return this.configuration.isAllowAllOrigins();
    }
}
