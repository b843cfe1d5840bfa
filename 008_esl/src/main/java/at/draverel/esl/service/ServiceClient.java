/*
 * Wraps one HTTP client for all calls to the server's web service. queryServiceStatus fetches and
 * parses the status XML, keeps it, and picks the request strategy for the version the server
 * reports. queryLabelInfo hands its request to that strategy. The three preview methods serialize
 * a TemplateXMLTask to XML, post it to a preview resource, and read the answer as a PNG image or
 * as a DOM document. Until a status query succeeds, the status is null and the default strategy is
 * used.
 */
package at.draverel.esl.service;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.esl.xml.TaskXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.w3c.dom.Document;

/**
 * Client of an ESL server's web service: its service status, its label infos and the rendering
 * preview of template tasks. The server's datasets are reached through the HTTP client, see
 * getHttpServiceClient.
 */
public class ServiceClient {

	static ESLLogger logger = ESLLogger.getLogger(ServiceClient.class);

	private final HttpServiceClient httpServiceClient;
	private final ServiceStatusXMLSerializer serviceStatusSerializer;
	private final TaskXMLSerializer taskSerializer;
	private final XMLToolkit xmlToolkit;
	private final XMLContentProducerFactory contentProducerFactory;

	/**
	 * Null until queryServiceStatus has succeeded once.
	 */
	private ServiceStatus serviceStatus = null;

	/**
	 * Replaced after every status query to match the version the server reports.
	 */
	private ServiceClientRequestStrategy requestStrategy;

	/**
	 * Takes the host, port and SSL flag from the address. Credentials are set only when the
	 * address has them, so otherwise the client sends none.
	 */
	public ServiceClient(ServiceAddress serviceAddress) throws InitializationException {
		this(serviceAddress.getHost(), serviceAddress.getPort(), serviceAddress.useSSL());
		if (serviceAddress.hasCredentials()) {
			setCredentials(serviceAddress.getUsername(), serviceAddress.getPassword());
		}
	}

	/**
	 * The request strategy starts as the default one, so queryLabelInfo works even before any
	 * status query.
	 */
	public ServiceClient(String host, int port, boolean useSSL) throws InitializationException {
		httpServiceClient = new HttpServiceClient(host, port, useSSL);
		serviceStatusSerializer = new ServiceStatusXMLSerializer();
		taskSerializer = new TaskXMLSerializer();
		xmlToolkit = new XMLToolkit();
		contentProducerFactory = XMLContentProducerFactory.newInstance();
		requestStrategy = new DefaultServiceClientRequestStrategy();
	}

	public String getHost() {
		return httpServiceClient.getHost();
	}

	public int getPort() {
		return httpServiceClient.getPort();
	}

	public HttpServiceClient getHttpServiceClient() {
		return httpServiceClient;
	}

	public void setCredentials(String username, String password) {
		httpServiceClient.setCredentials(username, password);
	}

	/**
	 * The status is stored before the strategy is chosen. If the factory rejects the version, the
	 * new status stays stored, the previous strategy stays in use, and the failure is thrown as a
	 * WebserviceException. If the request itself fails, neither field changes.
	 */
	public void queryServiceStatus() throws WebserviceException {
		serviceStatus = httpServiceClient.executeRequest(new HttpGet("/service/status.xml"), new ResponseHandler<ServiceStatus>() {
			@Override
			public ServiceStatus handleResponse(HttpResponse response) throws Exception {
				return serviceStatusSerializer.parseXML(response.getEntity().getContent());
			}
		});
		// InitializationException is wrapped so that callers of this method deal with only one
		// exception type.
		try {
			requestStrategy = ServiceClientRequestStrategyFactory.getStrategyForVersion(serviceStatus.getVersion());
		} catch (InitializationException exc) {
			throw new WebserviceException(exc);
		}
	}

	public ServiceStatus getServiceStatus() {
		return serviceStatus;
	}

	/**
	 * Whether the server named the record class among its registered records in the last service
	 * status; false before the first status query.
	 */
	public boolean hasRecordClassRegistered(Class<?> recordClass) {
		// Example: the value "Configuration, User" is split on a comma and any whitespace after it
		// into Configuration and User. Matching uses the simple name only, so a class with the
		// same simple name in another package also matches. A missing property gives false.
		String records = (serviceStatus != null) ? serviceStatus.getPropertyValue("registered-records") : null;
		return records != null && Arrays.asList(records.split(",\\s*")).contains(recordClass.getSimpleName());
	}

	/**
	 * The request sent depends on the strategy chosen by the last successful status query.
	 */
	public Collection<LabelInfo> queryLabelInfo() throws WebserviceException {
		return requestStrategy.queryLabelInfos(httpServiceClient);
	}

	/**
	 * ImageIO.read returns null when no installed reader can decode the response body, so the
	 * result may be null.
	 */
	public BufferedImage queryRenderingImagePreview(TemplateXMLTask task) throws WebserviceException, SerializeException {
		return httpServiceClient.executeRequest(newPreviewRequest("image.png", task), new ResponseHandler<BufferedImage>() {
			@Override
			public BufferedImage handleResponse(HttpResponse response) throws Exception {
				return ImageIO.read(response.getEntity().getContent());
			}
		});
	}

	public Document queryRenderingSourcePreview(TemplateXMLTask task) throws WebserviceException, SerializeException {
		return queryDocument(newPreviewRequest("source.xml", task));
	}

	public Document queryRenderingImageDocumentPreview(TemplateXMLTask task) throws WebserviceException, SerializeException {
		return queryDocument(newPreviewRequest("image.xml", task));
	}

	/**
	 * Every preview resource lies under the same path prefix. The task is turned into XML before
	 * the request is built, so a SerializeException is thrown before anything is sent.
	 */
	private HttpPost newPreviewRequest(String resource, TemplateXMLTask task) throws SerializeException {
		HttpPost request = new HttpPost("/service/rendering/preview/" + resource);
		request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(taskSerializer.toXML(task))));
		return request;
	}

	/**
	 * The response is parsed to its root element, and getOwnerDocument then returns the whole
	 * document that contains it.
	 */
	private Document queryDocument(HttpPost request) throws WebserviceException {
		return httpServiceClient.executeRequest(request, new ResponseHandler<Document>() {
			@Override
			public Document handleResponse(HttpResponse response) throws Exception {
				return xmlToolkit.getDocumentRootFromInputStream(response.getEntity().getContent()).getOwnerDocument();
			}
		});
	}
}
