package at.draverel.esl.proxy;

/**
 * The protocols whose JVM proxy properties are set from the proxy configuration. The lower-case
 * name is the prefix of the JDK's property names (http.proxyHost, https.proxyHost, ftp.proxyHost,
 * socksProxyHost).
 */
public enum ProxyProtocol {
	HTTP,
	HTTPS,
	FTP,
	SOCKS
}
