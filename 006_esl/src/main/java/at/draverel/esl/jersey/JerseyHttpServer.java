/*
 * Starts a Grizzly HTTP or HTTPS server for a JAX-RS application when constructed, and stops it
 * again through shutdown. The constructor turns the application into a Jersey ResourceConfig and
 * can add a response filter that allows all origins. For TLS it builds an SSLContext from the
 * package's trust and key managers before the server is created. The server field stays null when
 * the application has no resource classes, and shutdown then does nothing.
 */
package at.draverel.esl.jersey;

import at.draverel.esl.certificate.ESLKeyManagerFactory;
import at.draverel.esl.certificate.ESLTrustManager;
import at.draverel.esl.configuration.Config;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.container.grizzly2.GrizzlyServerFactory;
import com.sun.jersey.api.core.ApplicationAdapter;
import com.sun.jersey.api.core.ResourceConfig;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.UriBuilder;

import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class JerseyHttpServer implements Shutdownable
{
	static ESLLogger logger = ESLLogger.getLogger( JerseyHttpServer.class );
	private HttpServer httpServer = null;

	/**
	 * Initializes and starts listening on web server
	 * 
	 * @param app
	 *            Jersey web application
	 * @param port
	 *            port to listen on
	 * @param bindAddress
	 *            address to listen on, or null for all interfaces
	 * @throws InitializationException
	 *             Thrown on fatal errors
	 */
	public JerseyHttpServer( Application app, int port, boolean allowAllOrigins, boolean useSSL, boolean verifyClientCertificates, String bindAddress ) throws InitializationException
	{
		try
		{
			// An application without resource classes starts no server, so httpServer stays null.
			if( !app.getClasses().isEmpty() )
			{
				// Replaces the root java.util.logging handlers with the SLF4J bridge so that log
				// records are not written twice.
				SLF4JBridgeHandler.removeHandlersForRootLogger();
				SLF4JBridgeHandler.install();
				logger.info( "Starting Grizzly Webserver" );
				// Jersey needs a ResourceConfig, so a plain Application is wrapped in an adapter
				// instead of being cast.
				ResourceConfig rc = app instanceof ResourceConfig ? (ResourceConfig) app : new ApplicationAdapter( app );
				String host = bindAddress != null ? bindAddress : "0.0.0.0";
				if( allowAllOrigins )
					rc.getContainerResponseFilters().add( new AllowAllOriginsResponseFilter() );

				if( useSSL )
				{
					SSLContext context = SSLContext.getInstance( "TLS" );
					// Trust checks follow global Config flags, while the verifyClientCertificates
					// argument decides below whether clients must present a certificate.
					X509TrustManager[] manager =
							new X509TrustManager[] { new ESLTrustManager( Config.isSslStrictVerification(),
									Config.isSslClientCertificates() ) };
					ESLKeyManagerFactory factory = new ESLKeyManagerFactory();
					KeyManager[] keyManagers = factory.getKeyManagers();
					// Passing null for the SecureRandom lets the JDK use its default source.
					context.init( keyManagers, manager, null );
					SSLEngineConfigurator configurator = new SSLEngineConfigurator( context );
					configurator.setClientMode( false );
					configurator.setNeedClientAuth( verifyClientCertificates );
					// The true argument turns on secure mode with the configurator.
					httpServer =
							GrizzlyServerFactory.createHttpServer(
									UriBuilder.fromUri( "https://" + host + "/" ).port( port ).build(),
									ContainerFactory.createContainer( HttpHandler.class, rc ),
									true,
									configurator );
				} else
				{
					httpServer =
							GrizzlyServerFactory.createHttpServer(
									UriBuilder.fromUri( "http://" + host + "/" ).port( port ).build(),
									rc );
				}
			}
		} catch( Exception exc )
		{
			// Every setup failure, such as a TLS setup or bind error, is wrapped here.
			throw new InitializationException( exc );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see at.draverel.toolkit.Shutdownable#shutdown()
	 */
	@Override
	public void shutdown()
	{
		if( httpServer != null )
		{
			logger.info( "Stopping Grizzly Webserver" );
			httpServer.stop();
		}
	}
}
