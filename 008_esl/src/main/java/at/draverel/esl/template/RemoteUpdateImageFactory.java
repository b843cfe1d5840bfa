package at.draverel.esl.template;

import at.draverel.esl.core.LabelTagsLookup;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.WebserviceDatasetRegistry;
import at.draverel.esl.persistence.dataset.WebserviceDataset;
import at.draverel.esl.persistence.dataset.WebserviceTransaction;
import at.draverel.esl.persistence.record.FontRecord;
import at.draverel.esl.service.ServiceClient;
import at.draverel.esl.tasks.EnvironmentSource;
import at.draverel.esl.tasks.TemplateTask;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.xml.transform.dom.DOMSource;

import org.apache.http.client.ClientProtocolException;

/**
 * Factory for rendering images requiring data from the eSL web service.
 * <p>
 * In order to make use of this factory a valid implementation of {@link ServiceAddress} must be supplied.
 */
public class RemoteUpdateImageFactory {
    private final ServiceClient serviceClient;
    private final WebserviceDataset<FontRecord> fontDataset;
    private final ServiceAddress serviceAddress;

    /**
     * Builds the web service client and a font dataset that is registered on that client's HTTP
     * client, so font queries and rendering queries go to the same server.
     */
    public RemoteUpdateImageFactory(ServiceAddress serviceAddress) throws InitializationException, MalformedURLException {
        this.serviceAddress = serviceAddress;
        serviceClient = new ServiceClient(serviceAddress);
        // A fixed login is set only when the address carries no credentials of its own. An address
        // that has credentials keeps them.
        if (!serviceAddress.hasCredentials()) {
            serviceClient.setCredentials("admin", "admin");
        }
        WebserviceDatasetRegistry datasetRegistry = new WebserviceDatasetRegistry(serviceClient.getHttpServiceClient());
        fontDataset = datasetRegistry.registerDataset(FontRecord.class);
    }

    /**
     * Creates an image from a template task.
     *
     * @param templateTask The template task.
     * @return The rendered image; on a web service failure an image without content whose status holds the error.
     * @throws ImageRenderingException if the image could not be created.
     * @throws SerializeException      if the template task could not be serialized.
     */
    public ESLImage createFromTemplateTask(TemplateTask templateTask, ExecutionStatus executionStatus, boolean debug, boolean verbose) throws SerializeException, ImageRenderingException {
        try {
            // The cast means only TemplateXMLTask instances work here. Any other TemplateTask
            // fails with a ClassCastException before a request is sent.
            return new ESLImage(serviceClient.queryRenderingImagePreview((TemplateXMLTask) templateTask), executionStatus, verbose);
        } catch (WebserviceException exc) {
            // Web service failures are not thrown. They are added to the given status, and an
            // image with null content is returned, so callers must inspect the status rather than
            // catch.
            executionStatus.addElement((ExecutionStatusElement) new ExceptionElement(extractException(exc)));
            return new ESLImage(null, executionStatus, verbose);
        }
    }

    /**
     * Creates a record rendering source from a template task.
     *
     * @param templateTask The template task.
     * @return The rendering source.
     * @throws ImageRenderingException If the source could not be created due to an exception of the rendering engine.
     */
    public DOMSource buildRecordSource(TemplateTask templateTask) throws ImageRenderingException {
        try {
            // A SerializeException is wrapped here, whereas buildImageRenderingSource lets it
            // propagate unchanged.
            return new DOMSource(serviceClient.queryRenderingSourcePreview((TemplateXMLTask) templateTask));
        } catch (SerializeException exc) {
            throw new ImageRenderingException(exc);
        } catch (WebserviceException exc) {
            throw extractException(exc);
        }
    }

    /**
     * Creates an image rendering source from a template task.
     *
     * @param templateTask      The template task.
     * @param environmentSource The environment source; not used by this implementation.
     * @param labelTagsLookup   The tag lookup; not used by this implementation.
     * @return The rendering source.
     * @throws ImageRenderingException If the source could not be created due to an exception of the rendering engine.
     * @throws SerializeException      If the serialization of the template task failed.
     */
    public DOMSource buildImageRenderingSource(TemplateTask templateTask, EnvironmentSource environmentSource, LabelTagsLookup labelTagsLookup) throws SerializeException, ImageRenderingException {
        try {
            return new DOMSource(serviceClient.queryRenderingImageDocumentPreview((TemplateXMLTask) templateTask));
        } catch (WebserviceException exc) {
            throw extractException(exc);
        }
    }

    /**
     * Creates an image rendering source from a template task.
     *
     * @param templateTask The template task.
     * @return The rendering source.
     * @throws ImageRenderingException If the source could not be created due to an exception of the rendering engine.
     * @throws SerializeException      If the serialization of the template task failed.
     */
    public DOMSource buildImageRenderingSource(TemplateTask templateTask) throws SerializeException, ImageRenderingException {
        // Null is passed for both because the three-argument overload never reads them.
        return buildImageRenderingSource(templateTask, null, null);
    }

    /**
     * Unwraps the HTTP layer to expose the root problem. WebserviceException ->
     * ClientProtocolException -> X yields a cause of X. If the protocol exception has no cause, it
     * becomes the cause itself. Any other cause keeps the whole WebserviceException.
     */
    private ImageRenderingException extractException(WebserviceException exception) {
        if (exception.getCause() != null && exception.getCause() instanceof ClientProtocolException) {
            if (exception.getCause().getCause() != null) {
                return new ImageRenderingException(exception.getCause().getCause());
            }
            return new ImageRenderingException(exception.getCause());
        } else {
            return new ImageRenderingException(exception);
        }
    }

    /**
     * Queries the available fonts from the attached server.
     *
     * @return A collection of {@link String} instances representing current font family names.
     * @throws WebserviceException If a problem occurred processing the request on the server.
     */
    public Collection<String> queryFonts() throws WebserviceException {
        try {
            // Reloads and blocks until finished, so the names reflect the server's current fonts
            // and not an earlier load.
            WebserviceTransaction transaction = new WebserviceTransaction();
            fontDataset.reload(transaction).waitUntilFinished();
            List<FontRecord> fonts = fontDataset.queryAll(transaction);
            // Collections2.transform returns a lazy view backed by the queried list, so names are
            // read from the records each time it is iterated.
            return Collections2.transform(fonts, new Function<FontRecord, String>() {
                @Override
                public String apply(FontRecord fontRecord) {
                    return fontRecord.getName();
                }
            });
        } catch (CancellationException exc) {
            throw new WebserviceException(exc);
        } catch (DatasetException exc) {
            throw new WebserviceException(exc);
        } catch (InterruptedException exc) {
            throw new WebserviceException(exc);
        } catch (ExecutionException exc) {
            throw new WebserviceException(exc);
        }
    }

    public ServiceAddress getServiceAddress() {
        return serviceAddress;
    }
}
