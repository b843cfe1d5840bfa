/*
 * Request strategy that accepts every task type and builds label query paths that carry a time
 * window in seconds. Abort and remove send all task ids in a single POST whose body is an XML
 * document built by the task id serializer and written through the injected content producer
 * factory. Label events are fetched with a GET and parsed from the response body. Both serializers
 * are created once in the constructor and reused on every call.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.xml.LabelEventXMLSerializer;
import at.draverel.esl.xml.TaskIdXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.IgnoreResponseHandler;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.w3c.dom.Document;

public class AccessPointImprovedRequestStrategy implements AccessPointRequestStrategy {

    /**
     * Threshold the factory compares against; a version for which isEqualOrNewer holds against it
     * gets this strategy.
     */
    public static Version VERSION = Version.fromString("1.1.0");

    private final XMLContentProducerFactory contentProducerFactory;
    private final TaskIdXMLSerializer xmlTasksIds;
    private final LabelEventXMLSerializer xmlLabelEvents;

    /**
     * An InitializationException thrown while building the serializers reaches the factory, which
     * then falls back to the default strategy.
     */
    public AccessPointImprovedRequestStrategy(final XMLContentProducerFactory contentProducerFactory) throws InitializationException {
        this.contentProducerFactory = contentProducerFactory;
        this.xmlTasksIds = new TaskIdXMLSerializer();
        this.xmlLabelEvents = new LabelEventXMLSerializer();
    }

    @Override
    public boolean isTaskSupported(final TaskType taskType) {
        return true;
    }

    @Override
    public String getQueryAssignedLabelsUrl(int seconds) {
        // The window is inserted as a decimal integer, e.g. seconds 30 gives
        // /service/labels/lastseenwithinseconds/30.xml.
        return String.format("/service/labels/lastseenwithinseconds/%d.xml", seconds);
    }

    @Override
    public String getQueryDiscoveredLabelsUrl(int seconds) {
        return String.format("/service/labels/accepted/withinseconds/%d.xml", seconds);
    }

    @Override
    public String getQueryUpdateTasksUrl() {
        return "/service/tasks/finished.xml";
    }

    @Override
    public void abortTasks(final HttpServiceClient httpServiceClient, final Collection<UUID> tasks) throws WebserviceException, SerializeException {
        // All ids travel in one document, so the whole batch is a single request, and a
        // SerializeException is thrown before any network call is made.
        final Document document = xmlTasksIds.toXML(tasks);
        final HttpPost request = new HttpPost("/service/tasks/abort.xml");
        request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
        httpServiceClient.executeRequest(request, (ResponseHandler) new IgnoreResponseHandler());
    }

    @Override
    public void removeTasks(final HttpServiceClient httpServiceClient, final Collection<UUID> tasks) throws WebserviceException, SerializeException {
        final Document document = xmlTasksIds.toXML(tasks);
        final HttpPost request = new HttpPost("/service/tasks/remove.xml");
        request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
        httpServiceClient.executeRequest(request, (ResponseHandler) new IgnoreResponseHandler());
    }

    @Override
    public Collection<LabelEvent> queryLabelEvents(final HttpServiceClient httpServiceClient) throws WebserviceException {
        final HttpGet request = new HttpGet("/service/labels/events.xml");
        return httpServiceClient.executeRequest(request, new ResponseHandler<Collection<LabelEvent>>() {
            @Override
            public Collection<LabelEvent> handleResponse(HttpResponse response) throws SerializeException, IOException {
                // Parsing happens inside the handler while the response is still being handled.
                // The parsed collection becomes the return value of executeRequest and so of this
                // method.
                final InputStream inputStream = response.getEntity().getContent();
                return xmlLabelEvents.parseXML(inputStream);
            }
        });
    }
}
