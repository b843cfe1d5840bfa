/*
 * Plugs the Jersey REST layer into the level-1 interface. The constructor builds the
 * configuration, registers three shared objects for @Context injection, then registers the
 * resource classes that serve requests. Label events arriving through notifyLabelEvent are
 * collected in one LabelEventStorage, which cleanup prunes and resources read by injecting it. The
 * remaining lifecycle and notification callbacks do nothing.
 */
package at.draverel.esl.custom.jersey.level1;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.custom.jersey.configuration.JerseyConfiguration;
import at.draverel.esl.custom.jersey.level1.resource.AccessPointInfoResource;
import at.draverel.esl.custom.jersey.level1.resource.AccessPointResource;
import at.draverel.esl.custom.jersey.level1.resource.ConfigurationResource;
import at.draverel.esl.custom.jersey.level1.resource.FirmwareResource;
import at.draverel.esl.custom.jersey.level1.resource.FontResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelEventResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelInfoHistoryResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelInfoResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelResource;
import at.draverel.esl.custom.jersey.level1.resource.Level1ExportResource;
import at.draverel.esl.custom.jersey.level1.resource.Level1ImportResource;
import at.draverel.esl.custom.jersey.level1.resource.LicenseResource;
import at.draverel.esl.custom.jersey.level1.resource.LoggingResource;
import at.draverel.esl.custom.jersey.level1.resource.ProblemResource;
import at.draverel.esl.custom.jersey.level1.resource.ServiceStatusResource;
import at.draverel.esl.custom.jersey.level1.resource.TagResource;
import at.draverel.esl.custom.jersey.level1.resource.TaskResource;
import at.draverel.esl.custom.jersey.level1.resource.TemplateResource;
import at.draverel.esl.custom.jersey.level1.resource.TransactionResource;
import at.draverel.esl.custom.jersey.level1.resource.UpdateStatusResource;
import at.draverel.esl.custom.level1.JaxRsWebserviceConnector;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.rendering.ConfigBasedImageRenderingEngineConfiguration;
import at.draverel.esl.server.ConfigEnvironmentSource;
import at.draverel.esl.tasks.ConfigBasedRenderedImageConverter;
import at.draverel.esl.tasks.DefaultRecordSourceLogger;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.template.ImageRenderingEngineWrapper;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.inject.SingletonTypeInjectableProvider;

import javax.ws.rs.core.Context;

public class JerseyConnector implements Level1Connector, JaxRsWebserviceConnector {

    static ESLLogger logger = ESLLogger.getLogger(JerseyConnector.class);

    private final JerseyConfiguration configuration;

    /**
     * A single instance for the connector's lifetime: notifyLabelEvent writes to it, cleanup
     * prunes it, and resources receive it through the provider registered in the constructor.
     */
    private final LabelEventStorage labelEventStorage = new LabelEventStorage();

    public JerseyConnector(Level1Interface level1) throws InitializationException {

        this.configuration = new JerseyConfiguration(level1);

        // Makes level1 injectable into fields declared as @Context Level1Interface, as in the
        // resource classes. The trailing {} creates an anonymous subclass, which the abstract
        // provider type needs before it can be instantiated.
        level1.registerSingleton(new SingletonTypeInjectableProvider<Context, ESLInterface>(Level1Interface.class, level1) {});
        // One UpdateImageFactory is built here and shared by all requests. It combines the
        // rendering engine wrapped with config-based settings, a config-based image converter, a
        // record-source logger, a config environment source and level1 itself.
        level1.registerSingleton(new SingletonTypeInjectableProvider<Context, UpdateImageFactory>(UpdateImageFactory.class, new UpdateImageFactory(new ImageRenderingEngineWrapper(level1.getRenderingEngine(), new ConfigBasedImageRenderingEngineConfiguration()), new ConfigBasedRenderedImageConverter(), new DefaultRecordSourceLogger(), new ConfigEnvironmentSource(), level1)) {});
        // Registers the field instance rather than a new one, so resources see exactly the events
        // recorded by this connector.
        level1.registerSingleton(new SingletonTypeInjectableProvider<Context, LabelEventStorage>(LabelEventStorage.class, labelEventStorage) {});

        // Resources are registered by class, and their @Context fields are filled from the
        // providers registered above.
        level1.registerResourceClass(AccessPointResource.class);
        level1.registerResourceClass(AccessPointInfoResource.class);
        level1.registerResourceClass(ConfigurationResource.class);
        level1.registerResourceClass(LabelInfoResource.class);
        level1.registerResourceClass(LabelInfoHistoryResource.class);
        level1.registerResourceClass(LabelResource.class);
        level1.registerResourceClass(Level1ExportResource.class);
        level1.registerResourceClass(Level1ImportResource.class);
        level1.registerResourceClass(LicenseResource.class);
        level1.registerResourceClass(ProblemResource.class);
        level1.registerResourceClass(ServiceStatusResource.class);
        level1.registerResourceClass(TagResource.class);
        level1.registerResourceClass(TaskResource.class);
        level1.registerResourceClass(TemplateResource.class);
        level1.registerResourceClass(TransactionResource.class);
        level1.registerResourceClass(UpdateStatusResource.class);
        level1.registerResourceClass(FontResource.class);
        level1.registerResourceClass(LabelEventResource.class);
        level1.registerResourceClass(FirmwareResource.class);
        level1.registerResourceClass(LoggingResource.class);
    }

    /**
     * No background work; the connector only acts through the callbacks below.
     */
    public void run(){

    }

    /**
     * Pruning follows the storage's own 24-hour window, based on each event's received time.
     */
    public void cleanup(int unscheduledLabelErrorCleanupDays) {
        labelEventStorage.cleanup();
    }

    public void shutdown() {

    }

    public void notifyUpdateFinished(UpdateResult updateResult) {

    }

    public void notifyLabelStatusChanged() {

    }

    /**
     * Events are keyed by their event id, so a repeated id refreshes the stored event instead of
     * adding a second entry.
     */
    public void notifyLabelEvent(LabelEvent labelEvent) {
        labelEventStorage.addEvent(labelEvent);
    }

    public void notifyEslProblem() {

    }

    /**
     * Read from the JerseyConfiguration created in the constructor.
     */
    public boolean isAllowAllOrigins() {
        return configuration.isAllowAllOrigins();
    }
}
