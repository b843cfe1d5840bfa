package at.draverel.toolkit.tcp;

/**
 * An indicator whether a connection attempt was successful.
 * 
 */
public enum ConnectionEstablished
{
	
	/** The connection was successful. */
	YES,
	
	/** The connection was not successful. */
	NO,
	
	/** There was an error during the connect attempt. */
	ERROR
}
