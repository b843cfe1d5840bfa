/*
 * Answers every index request with a redirect to one fixed URI, whatever the request path. Every
 * other resource path is served by an inner DynamicXmlHttpResource, which adds the same stylesheet
 * instruction to XML files.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;

import org.apache.http.entity.InputStreamEntity;

public class DynamicXmlRedirectHttpResource implements HttpResource
	{
	private final DynamicXmlHttpResource xmlResource;
	private final String redirectUri;

	public DynamicXmlRedirectHttpResource(String stylesheet, String redirectUri) throws InitializationException
		{
		this.redirectUri = redirectUri;
		this.xmlResource = new DynamicXmlHttpResource(stylesheet, "main");
		}
	
	@Override
	public void handleIndexEntity(WebserviceResponse response, String requestPath) throws SerializeException
		{
		response.redirect(redirectUri);
		}
	
	@Override
	public HttpContentType getIndexContentType()
		{
		return HttpContentType.XML;
		}
	
	@Override
	public InputStreamEntity getEntityForResourcePath(String localPath) throws IOException
		{
		return xmlResource.getEntityForResourcePath(localPath);
		}

	}
