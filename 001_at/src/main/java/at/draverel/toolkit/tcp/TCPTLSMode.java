package at.draverel.toolkit.tcp;

/**
 * Enumeration, indicating tls mode.
 */
public enum TCPTLSMode
{
    /**
     * Indicates our side will behave as a client.
     */
    AS_CLIENT,
    /**
     * Indicates our side will behave as a server.
     */
    AS_SERVER;

}
