package at.draverel.toolkit.tcp.extern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * TLS setup with the given key and trust managers; null for either means the Java defaults.
 */
public class DefaultTCPTLSConfiguration implements TCPTLSConfiguration {

	private final KeyManager[] keyManagers;
	private final TrustManager[] trustManagers;

	public DefaultTCPTLSConfiguration(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		this.keyManagers = keyManagers;
		this.trustManagers = trustManagers;
	}

	@Override
	public KeyManager[] getKeyManagers() {
		return keyManagers;
	}

	@Override
	public TrustManager[] getTrustManagers() {
		return trustManagers;
	}
}
