/*
 * Fetches label information from the service with one HTTP GET and parses the XML body into
 * LabelInfo records. The HttpServiceClient runs the request and hands the response to the inner
 * handler, which reads the body stream straight into the serializer.
 */
package at.draverel.esl.service;

import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;

import java.io.InputStream;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DefaultServiceClientRequestStrategy implements ServiceClientRequestStrategy {

	/**
	 * It is created once in the constructor and reused for every query.
	 */
	private final RecordXMLSerializer<LabelInfo> labelInfoSerializer;

	public DefaultServiceClientRequestStrategy() throws InitializationException {
		super();
		labelInfoSerializer = new RecordXMLSerializer<>(LabelInfo.class);
	}

	@Override
	public Collection<LabelInfo> queryLabelInfos(HttpServiceClient httpServiceClient) throws WebserviceException {
		// The path is relative, so the client passed in must supply the host.
		final HttpGet request = new HttpGet("/service/labelinfo/index.xml");
		return httpServiceClient.executeRequest(request, new ResponseHandler<Collection<LabelInfo>>() {
			@Override
			public Collection<LabelInfo> handleResponse(HttpResponse response) throws Exception {
				// The body is read as a stream and parsed directly, with no buffering in between.
				InputStream inputStream = response.getEntity().getContent();
				return labelInfoSerializer.parseXML(inputStream);
			}
		});
	}
}
