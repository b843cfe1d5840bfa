package at.draverel.esl.accesspoint;

import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.RequestFailedHandler;
import at.draverel.toolkit.http.ResponseHandler;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Interface to model the execution of a request on an AccessPoint.
 */
public interface AccessPointRequestExecutionStrategy {

	/*--------------------------------------------------[ Public Methods ]------------------------------------------------------*/
	
	/**
	 * Execute a request using the given parameters. Errors will be reported by the given {@code RequestFailedHandler} object.
	 * 
	 * @param httpServiceClient
	 * 	the {@code HttpServiceClient} object that will be used to send the request
	 * @param request
	 * 	the {@code HttpRequestBase} object which represents the request to be executed
	 * @param responseHandler
	 * 	the {@code ResponseHandler} object to handle the response
	 * @param failedHandler
	 * 	the {@code RequestFailedHandler} object to handle cases where a request could not be executed.
	 */
	public void execute(HttpServiceClient httpServiceClient, HttpRequestBase request, ResponseHandler<?> responseHandler, RequestFailedHandler failedHandler);
	
}
