/*
 * Holds one incoming request's URI, client address, gzip flag, user and body. The URI's query is
 * decoded into a name-to-value map once, at construction.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.UserId;

import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebserviceRequest {
	private final URI requestUri;
	private final InetAddress remoteHost;
	private final boolean gzipEncodingAccepted;
	private final UserId user;
	private final HttpEntity body;
	private final Map<String, String> requestParameters = new HashMap<String, String>();
	
	public WebserviceRequest(URI requestUri, InetAddress remoteHost, boolean gzipEncodingAccepted, UserId user, HttpEntity body) {
		this.requestUri = requestUri;
		this.remoteHost = remoteHost;
		this.gzipEncodingAccepted = gzipEncodingAccepted;
		this.user = user;
		this.body = body;
		
		// Runs in the constructor, so the parameter map is complete before any getter can be
		// called.
		parseRequestUri();
	}
	
	public URI getRequestUri() {
		return requestUri;
	}
	
	/**
	 * Returns the live map rather than a copy, so a change made by one caller is seen by every
	 * later reader of this request.
	 */
	public Map<String, String> getRequestParameters() {
		return requestParameters;
	}
	
	public InetAddress getRemoteHost() {
		return remoteHost;
	}
	
	public boolean isGzipEncodingAccepted() {
		return gzipEncodingAccepted;
	}
	
	public UserId getUser() {
		return user;
	}
	
	public HttpEntity getBody() {
		return body;
	}
	
	/**
	 * Takes the last path segment without its extension; for example, /reports/daily.xml gives
	 * daily.
	 */
	public String getUrlBaseName() {
		return FilenameUtils.getBaseName(requestUri.getPath());
	}
	
	private void parseRequestUri() {
		List<NameValuePair> pairs = URLEncodedUtils.parse(requestUri, "UTF-8");
		
		for(NameValuePair pair : pairs) {
			// A name repeated in the query keeps only its last value: ?a=1&a=2 yields a=2.
			requestParameters.put(pair.getName(), pair.getValue());
		}
	}
}
