/*
 * Adapts a toolkit ResponseHandler to the HttpClient ResponseHandler interface, turning every
 * status other than 200 into a ClientProtocolException. A 401 wraps an UnauthorizedException, a
 * 500 tries to rebuild the server's exception from the XML body, and only a 200 reaches the
 * wrapped handler. The entity is consumed afterwards in every case so its stream is released.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class ResponseHandlerWrapper<T> implements org.apache.http.client.ResponseHandler<T> {

	static ESLLogger logger = ESLLogger.getLogger(ResponseHandlerWrapper.class);
	
	private final ResponseHandler<T> responseHandler;
	private final ExceptionXMLSerializer exceptionSerializer;
	
	public ResponseHandlerWrapper(ResponseHandler<T> responseHandler) throws InitializationException {
		this.responseHandler = responseHandler;
		this.exceptionSerializer = new ExceptionXMLSerializer();
	}
	
	public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		try {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 401) {
				throw new ClientProtocolException(new UnauthorizedException());
			} else if (statusCode == 500) {
				Throwable innerException = null;
				try {
					// A failed parse is only logged; the null result then selects the generic
					// message below.
					innerException = exceptionSerializer.parseXML(response.getEntity().getContent());
				} catch (Exception exc) {
					logger.debug(exc.getMessage());
					logger.logExceptionIfDebugEnabled(exc);
				}
				if (innerException != null) {
					throw new ClientProtocolException(innerException);
				} else {
					throw new ClientProtocolException("Request failed because of an internal server error (server exception not available)");
				}
			} else if (statusCode == 200) {
				try {
					return responseHandler.handleResponse(response);
				} catch (IOException exc) {
					throw exc;
				} catch (Exception exc) {
					logger.logExceptionIfDebugEnabled(exc);
					throw new ClientProtocolException(exc);
				}
			} else {
				throw new ClientProtocolException(String.format("Request failed with status %d: %s", statusCode, 
						response.getStatusLine().getReasonPhrase()));
			}
		} finally {
			// Runs after the wrapped handler returned or threw, draining whatever body it left
			// unread.
			if (response != null && response.getEntity() != null)
				EntityUtils.consume(response.getEntity());
		}
	}

}
