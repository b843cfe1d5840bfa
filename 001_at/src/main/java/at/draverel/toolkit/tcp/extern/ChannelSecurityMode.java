package at.draverel.toolkit.tcp.extern;

/**
 * The Builder starts at NEUTRAL. The TLS factory methods keep that value.
 */
public enum ChannelSecurityMode {
		
	/**
	 * Force TLS for all connections.
	 */
	FORCE_TLS, 
	
	/**
	 * Neither force nor disable TLS.
	 */
	NEUTRAL, 
	
	/**
	 * Never use TLS.
	 */
	DISABLED

}
