package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom trust manager.
 * If there is a untrusted certificate a warning is shown.
 *
 */
public class CustomTrustManager implements X509TrustManager
	{
	static ESLLogger logger = ESLLogger.getLogger(CustomTrustManager.class);
	private X509TrustManager defaultTrustManager;

	public CustomTrustManager() throws InitializationException
		{
		try
			{
			// retrieve the default trust manager
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( "SunX509", "SunJSSE" );
			trustManagerFactory.init( (KeyStore) null );
			TrustManager[] tms = trustManagerFactory.getTrustManagers();

			// The first X509TrustManager returned is used; if there is none the constructor
			// throws.
			for ( int index = 0; index < tms.length; index++ )
				{
				// check if it is a ssl trust manager
				if ( tms[ index ] instanceof X509TrustManager )
					{
					this.defaultTrustManager = (X509TrustManager) tms[ index ];
					return;
					}
				}
			}
		catch ( Exception exc )
			{
			throw new InitializationException( exc );
			}

		throw new InitializationException( "Couldn't load default trust manager" );
		}

	/**
	 * @param chain    {@link X509Certificate}
	 * @param authType String
	 */
	@Override
	public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
		{
		// Client chains are delegated unchanged, without the warning logged for server chains.
		this.defaultTrustManager.checkClientTrusted( chain, authType );
		}

	/**
	 * Custom Certificate check.
	 * Shows a warning message and rejects the certificate.
	 *
	 * @param chain    {@link X509Certificate}
	 * @param authType String
	 */
	@Override
	public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
		{
		try
			{
			this.defaultTrustManager.checkServerTrusted( chain, authType );
			}
		catch ( CertificateException exc )
			{
			// show warning message
			logger.warn( "Certificate not trusted (%s)", exc.getMessage() );
			// Rethrown after logging, so the warning never turns into acceptance.
			throw exc;
			}
		}

	/**
	 * @return array of valid certificate authorities
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers()
		{
		return this.defaultTrustManager.getAcceptedIssuers();
		}

	}
