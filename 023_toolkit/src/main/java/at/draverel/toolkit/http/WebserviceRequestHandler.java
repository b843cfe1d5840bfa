package at.draverel.toolkit.http;

/** 
 * This interface has to be implemented, when a HTTP request should be handled.
 */
public interface WebserviceRequestHandler {

	/**
	 * This method builds up the route from a incoming HTTP request.
	 * This is needed, because there can be parameters in the uri.
	 */
	public String getRouteFromPattern(String route);
}
