/*
 * Runs the request through the service client's execute call and turns a WebserviceException into
 * a call on the failed handler, so callers see such failures only through that handler; other
 * exceptions still propagate.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.RequestFailedHandler;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * This class executes a request using the given service client.
 */
public class AccessPointDefaultRequestExecutionStrategy implements AccessPointRequestExecutionStrategy{

	/*-------------------------------------------------[ Private Static Variables ]---------------------------------------------*/
	
	static ESLLogger logger = ESLLogger.getLogger(AccessPointDefaultRequestExecutionStrategy.class);
	
	/*--------------------------------------------------[ Public Methods ]------------------------------------------------------*/
	
	@Override
	public void execute(HttpServiceClient httpServiceClient, HttpRequestBase request, ResponseHandler<?> responseHandler, RequestFailedHandler failedHandler) {
		
		try {
			httpServiceClient.executeRequest(request, responseHandler, failedHandler);
		} catch (WebserviceException exc) {
			// Only the message is logged at warn level; the stack trace is logged only when debug
			// is enabled.
			logger.warn(exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			// With an AccessPointRequestFailedHandler, this logs the access point id and notifies
			// its reply callback.
			failedHandler.requestFailed();
		}
		
	}

}
