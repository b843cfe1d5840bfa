package at.draverel.esl.accesspoint;

import at.draverel.toolkit.http.RequestFailedHandler;
import at.draverel.toolkit.log.ESLLogger;

/**
 * A class to handle the case when a request have failed.
 */
public class AccessPointRequestFailedHandler implements RequestFailedHandler {

	/*-------------------------------------------------[ Private Static Variables ]---------------------------------------------*/
	
	static ESLLogger logger = ESLLogger.getLogger(AccessPointRequestFailedHandler.class);
	
	/*-----------------------------------------------[ Private Instance Variables ]---------------------------------------------*/
	
	private final AccessPointReplyCallback callback;
	/**
	 * This is kept only so the callback can be told which service failed.
	 */
	private final AccessPointService accessPointService;
	
	/*---------------------------------------------[ Constructors, Initialization ]---------------------------------------------*/

	/**
	 * Constructs a new object using the given parameters.
	 * 
	 * @param accessPointService
	 * 	the AccessPointService object that tries to send a request
	 * @param callback
	 * 	the AccessPointReplyCallback object to be notified when the request has failed
	 */
	public AccessPointRequestFailedHandler(AccessPointService accessPointService, AccessPointReplyCallback callback) {
		super();
		this.accessPointService = accessPointService;
		this.callback = callback;
	}
	
	/*--------------------------------------------------[ Public Methods ]------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * @see at.draverel.toolkit.http.RequestFailedHandler#requestFailed(java.lang.Exception)
	 */
	@Override
	public void requestFailed(Exception exception) {
		// Only the message is logged at warn level. The stack trace is written only when debug
		// logging is enabled.
		logger.warn(exception.getMessage());
		logger.logExceptionIfDebugEnabled(exception);
		// The callback gets the failing service but not the exception, so the cause is only
		// visible in the log.
		callback.failedToQueryAccessPoint(accessPointService);
	}

	/**
	 * Does nothing; aborted requests are not reported.
	 */
	public void requestAborted() {
		
	}

	
}
