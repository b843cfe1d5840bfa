package at.draverel.toolkit.tcp.extern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Specifies how the TLS connection should be setup.
 */
public interface TCPTLSConfiguration {
	
	/**
	 * Returns the key managers to use for TLS.
	 * @return the key managers
	 */
	KeyManager[] getKeyManagers();
	
	/**
	 * Returns the trust managers to use for TLS. 
	 * @return the trust managers
	 */
	TrustManager[] getTrustManagers();
	
	
	
	

}
