package at.draverel.toolkit.http;

import org.apache.http.HttpResponse;

/** 
 * This interface is the same as a org.apache.http.client.ResponseHandler, except it can also throw an exception.
 */
public interface ResponseHandler<T> {
	/**
	 * Any exception thrown here is wrapped by ResponseHandlerWrapper; IOExceptions pass through
	 * unchanged.
	 */
	public T handleResponse(HttpResponse response) throws Exception;
}
