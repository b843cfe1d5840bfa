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
	 * @see at.draverel.toolkit.http.RequestFailedHandler#requestFailed()
	 */
	@Override
	public void requestFailed() {
		// The cause was logged where the request failed; here only the access point is named.
		logger.warn("Request to access point %d failed", accessPointService.getAccessPointId());
		callback.failedToQueryAccessPoint(accessPointService);
	}

	/**
	 * Does nothing; aborted requests are not reported.
	 */
	public void requestAborted() {
		
	}

	
}
