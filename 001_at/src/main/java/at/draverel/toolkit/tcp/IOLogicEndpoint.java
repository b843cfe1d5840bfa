/*
 * Two I/O endpoint choices. Channel constructors default to CHANNEL.
 */
package at.draverel.toolkit.tcp;

public enum IOLogicEndpoint
{
	CHANNEL,
	BUFFER
}
