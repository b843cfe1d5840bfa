/*
 * Implements the access point request strategy by handing the request and both handlers straight
 * to the service client's asynchronous execution call. Unlike the default strategy, it catches
 * nothing and adds no logging or failure reporting of its own.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.RequestFailedHandler;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.log.ESLLogger;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * This class executes a request asynchronously using the given service client.
 */
public class AccessPointAsyncRequestExecutionStrategy implements AccessPointRequestExecutionStrategy {

	/*-------------------------------------------------[ Private Static Variables ]---------------------------------------------*/
	
	static ESLLogger logger = ESLLogger.getLogger(AccessPointAsyncRequestExecutionStrategy.class);
	
	/*--------------------------------------------------[ Public Methods ]------------------------------------------------------*/
	
	@Override
	public void execute(HttpServiceClient httpServiceClient, HttpRequestBase request,	ResponseHandler<?> responseHandler,
	                    RequestFailedHandler failedHandler) {
		// Any exception thrown by this call reaches the caller, since nothing is caught here; the
		// handlers are passed through unchanged.
		httpServiceClient.executeRequestAsync(request, responseHandler, failedHandler);
	}

}
