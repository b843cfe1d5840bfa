/*
 * Fetches label information from the service's labelserial endpoint and parses the XML reply with
 * LabelSerialXMLSerializer into LabelInfo objects. Like the default strategy, it passes a response
 * handler to HttpServiceClient.executeRequest. It differs only in the endpoint and the parser, and
 * it also exposes a VERSION constant.
 */
package at.draverel.esl.service;

import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.xml.LabelSerialXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;

import java.io.InputStream;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class LegacyServiceClientRequestStrategy implements ServiceClientRequestStrategy {
	
	/**
	 * The version is parsed from the string "1.0.1" once, when the class loads.
	 */
	public static final Version VERSION = Version.fromString("1.0.1");

	/**
	 * This serializer reads the labelserial XML format and returns LabelInfo objects.
	 */
	private final LabelSerialXMLSerializer labelSerialSerializer;

	public LegacyServiceClientRequestStrategy() throws InitializationException {
		super();
		labelSerialSerializer = new LabelSerialXMLSerializer();
	}

	@Override
	public Collection<LabelInfo> queryLabelInfos(HttpServiceClient httpServiceClient) throws WebserviceException {
		// Same pattern as the default strategy, but against the labelserial index instead of
		// labelinfo.
		final HttpGet request = new HttpGet("/service/labelserial/index.xml");
		return httpServiceClient.executeRequest(request, new ResponseHandler<Collection<LabelInfo>>() {
			@Override
			public Collection<LabelInfo> handleResponse(HttpResponse response) throws Exception {
				InputStream inputStream = response.getEntity().getContent();
				// The result is whatever LabelInfo collection the serializer builds from the body
				// stream.
				return labelSerialSerializer.parseXML(inputStream);
			}
		});
	}
}
