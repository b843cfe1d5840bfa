package at.draverel.toolkit.lancom;

/**
 * Enumeration of possible connection result states
 * 
 */
public enum ConnectResult
{
	/**
	 * Connection successful
	 */
	SUCCESS,
	/**
	 * Authentication error while connecting
	 */
	AUTHENTICATION_ERROR,
	/**
	 * Error while connecting
	 */
	CONNECT_ERROR,
	/**
	 * Other error while connecting.
	 * <br>
	 * Check logs for more detailed information!
	 */
	OTHER_ERROR
}
