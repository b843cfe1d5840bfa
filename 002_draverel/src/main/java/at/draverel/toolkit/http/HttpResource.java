/*
 * Contract for resources that answer index requests through a WebserviceResponse and return an
 * entity for a local resource path.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;

import org.apache.http.entity.InputStreamEntity;

public interface HttpResource
	{
	public void handleIndexEntity(WebserviceResponse response, String requestPath) throws SerializeException;
	public HttpContentType getIndexContentType();
	public InputStreamEntity getEntityForResourcePath(String localPath) throws IOException;
	
	}
