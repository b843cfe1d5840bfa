/*
 * X.509 trust manager that delegates every check to the JVM's default trust manager. It obtains
 * that manager once from the SunX509 factory of the SunJSSE provider, built on the default trust
 * store. Server certificate rejections are logged at info level and then rethrown unchanged, so
 * callers still see the original failure.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {
	static ESLLogger logger = ESLLogger.getLogger(CustomTrustManager.class);
	
	private X509TrustManager defaultTrustManager;
	
	public CustomTrustManager() throws InitializationException {
		try {
			// Naming both the algorithm and the provider means construction fails with
			// InitializationException on a runtime that lacks SunJSSE.
			TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
			// A null KeyStore makes the factory load the JVM's default trust store.
			factory.init((KeyStore) null);
	        TrustManager[] tms = factory.getTrustManagers();
	        for (int i = 0; i < tms.length; i++) {
	        	if (tms[i] instanceof X509TrustManager) {
	        		// The first X509TrustManager returned is used and any later ones are ignored.
	        		this.defaultTrustManager = (X509TrustManager)tms[i];
	        		return;
	        	}
	        }			
		} catch (Exception e) {
			throw new InitializationException(e);
		}
		// Reached only when the factory returned no X509TrustManager at all.
		throw new InitializationException("Couldn't load default trust manager");
	}
	
	
	/******************************************************
	 * X509TrustManager Implementation
	 ******************************************************/

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		this.defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			this.defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			logger.info("Certificate not trusted (%s)", e.getMessage());
			throw e;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.defaultTrustManager.getAcceptedIssuers();
	}

}
