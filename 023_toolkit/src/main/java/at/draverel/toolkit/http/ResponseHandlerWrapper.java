/*
 * Adapts the toolkit's exception-throwing response handler to the Apache HttpClient handler
 * interface. It rejects any status other than 200 before the wrapped handler sees the response.
 * All failures reach HttpClient callers as IOException subtypes.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

public class ResponseHandlerWrapper<T> implements org.apache.http.client.ResponseHandler<T> {
	static ESLLogger logger = ESLLogger.getLogger(ResponseHandlerWrapper.class);
	
	private final ResponseHandler<T> responseHandler;
	
	public ResponseHandlerWrapper(ResponseHandler<T> responseHandler) {
		this.responseHandler = responseHandler;
	}

	public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		
		// A 401 carries an UnauthorizedException as its cause, so callers can detect it by
		// unwrapping. Statuses such as 204 or 302 also fail, because only 200 passes.
		if(statusCode == HttpStatus.SC_UNAUTHORIZED)
			throw new ClientProtocolException(new UnauthorizedException());
		else if(statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			throw new ClientProtocolException("Request failed because of an internal server error");
		else if(statusCode != HttpStatus.SC_OK)
			throw new ClientProtocolException(String.format("Request failed with status %d: %s", statusCode, statusLine.getReasonPhrase()));
		
		try {
			return responseHandler.handleResponse(response);
		}
		catch(IOException exc) {
			// Rethrown as is, so it is not wrapped a second time.
			throw exc;
		}
		catch(Exception exc) {
			logger.logExceptionIfDebugEnabled(exc);
			
			throw new ClientProtocolException(exc);
		}
	}
}
