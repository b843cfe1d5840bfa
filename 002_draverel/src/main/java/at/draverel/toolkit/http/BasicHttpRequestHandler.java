/*
 * Dispatches HTTP requests to annotated methods of a WebserviceRequestHandler and writes XML,
 * plain-text or redirect responses. The constructor scans the handler's public methods for Route
 * and Routes annotations, checks each target's parameter types and fills a RequestRoutingTable. A
 * BasicHttpRequestHandlerResolver asks lookup whether a URI belongs here, and then handle runs
 * authorization, routing, the Restrict permission check and the reflective call. The called method
 * answers through a WebserviceResponse built from this instance and the HttpResponse, and the
 * protected respond helpers build the entities. Failures are turned into 400, 401 or 500
 * responses.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.w3c.dom.Document;

/**
 * NOTE: This handler supports the execution of methods with signature void <MethodName> (WebserviceRequest request, WebserviceResponse response ). Otherwise a RuntimeException is thrown.
 *
 */
public final class BasicHttpRequestHandler implements HttpRequestHandler
	{
	static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandler.class);

	/**
	 * Stylesheet reference handed to the content producer factory for every XML body, both plain
	 * messages and error documents.
	 */
	private final String styleSheet;
	private final Authentication authentication;
	private final ExceptionXMLSerializer exceptionXMLSerializer;
	/**
	 * Created once in the constructor and shared by all responses of this handler.
	 */
	private final XMLContentProducerFactory contentProducerFactory;
	/**
	 * Filled in the constructor; after that, lookup and handle only read it, while addPathPrefix
	 * can still change it.
	 */
	private final RequestRoutingTable routingTable;

	/**
	 * @param requestHandler        {@link WebserviceRequestHandler}
	 * @param styleSheet            StyleSheet
	 * @param authentication        {@link Authentication}
	 * @param exceptionXMLSerializer {@link ExceptionXMLSerializer}
	 */
	public BasicHttpRequestHandler( WebserviceRequestHandler requestHandler, String styleSheet, Authentication authentication, ExceptionXMLSerializer exceptionXMLSerializer )
		{
		this.styleSheet = styleSheet;
		this.authentication = authentication;
		this.exceptionXMLSerializer = exceptionXMLSerializer;
		this.contentProducerFactory = XMLContentProducerFactory.newInstance();

		this.routingTable = new RequestRoutingTable();
		// Runs last, once the table exists; a handler method with a wrong signature makes the
		// constructor throw a RuntimeException, so construction fails as a whole.
		buildRoutingTable( requestHandler );
		}

	/**
	 * Looks for Methods with an annotated Route and checks if the prefix is a / if you want to set an absolute path.
	 *
	 * @param handler {@link WebserviceRequestHandler}
	 */
	private void buildRoutingTable( WebserviceRequestHandler handler )
		{
		// getMethods returns only public methods, inherited ones included, so a non-public
		// annotated method is never routed.
		Method[] methods = handler.getClass().getMethods();
		for ( Method handlerMethod : methods )
			{
			for ( Annotation annotation : handlerMethod.getDeclaredAnnotations() )
				{
				// Several Route annotations on one method arrive wrapped in a Routes container;
				// each inner Route is registered separately, so one method can serve several paths
				// or HTTP methods.
				if ( annotation.annotationType() == Routes.class )
					{
					Routes routes = (Routes) annotation;
					for ( Route route : routes.value() )
						{
						processRoute( handler, route, handlerMethod );
						}
					}
				else if ( annotation.annotationType() == Route.class )
					{
					Route route = (Route) annotation;
					processRoute( handler, route, handlerMethod );
					}
				}
			}
		}

	private void processRoute( WebserviceRequestHandler handler, Route route, Method execution )
		{
		String routePath = route.route();
		HttpRequestMethod requestMethod = route.method();

		Route classRoute = handler.getClass().getAnnotation( Route.class );

		String pattern = route.pattern();

		// If there is a Route annotation on the class the prefix will be added to every annotated method if the route is not absolute
		if ( classRoute != null )
			{
			// Example: class route "api" and method route "status" give "api/status", while method
			// route "/health" stays "/health" because a leading slash marks it absolute. Without a
			// class Route the method route is used as written.
			if ( !routePath.startsWith( "/" ) )
				{
				// relative
				routePath = classRoute.route() + "/" + routePath;
				}
			}

		// Checked for each route before it is added, so a mismatched method stops construction
		// instead of failing at invocation time.
		checkRequestHandlerSignature( execution );

		// The path goes through the handler's getRouteFromPattern before it becomes the table key;
		// the route's pattern string and request method are stored with it.
		routingTable.addRoute( handler.getRouteFromPattern( routePath ), handler, execution, requestMethod, pattern );
		}

	/**
	 * Requires exactly (WebserviceRequest, WebserviceResponse) in that order; the classes are
	 * compared by identity, so subclasses of either type are rejected, and the return type is not
	 * checked.
	 */
	private void checkRequestHandlerSignature( Method requestHandler )
		{
		Class<?>[] arguments = requestHandler.getParameterTypes();
		if ( arguments.length != 2 )
			{
			throw new RuntimeException( "Illegal request handler: Wrong number of arguments" );
			}
		if ( arguments[ 0 ] != WebserviceRequest.class )
			{
			throw new RuntimeException( "Illegal request handler: Wrong argument type" );
			}
		if ( arguments[ 1 ] != WebserviceResponse.class )
			{
			throw new RuntimeException( "Illegal request handler: Wrong argument type" );
			}
		}

	/**
	 * The BasicHttpRequestHandlerResolver calls this to find the correct HandlerInstance of the routing Table
	 *
	 * @param uri {@link URI}
	 *
	 * @return true if the {@link BasicHttpRequestHandler} can handle the request
	 */
	public boolean lookup( URI uri )
		{
		// Only the URI is passed, so the HTTP method plays no part in choosing this handler; it
		// first matters in getRoutingEntry inside handle.
		return routingTable.lookup( uri );
		}

	/**
	 * @param request  {@link HttpRequest}
	 * @param response {@link HttpResponse}
	 * @param context  {@link HttpContext}
	 */
	public void handle( HttpRequest request, HttpResponse response, HttpContext context ) throws HttpException, IOException
		{
		try
			{
			// parse uri
			URI requestUri = new URI( request.getRequestLine().getUri() );
			String requestMethod = request.getRequestLine().getMethod();

			logger.info( "Handling %s request %s", requestMethod, requestUri );

			// authorize
			UserId user = authentication.authorize( request );
			// Authorization runs before routing, so an unauthorized user gets the unauthorized
			// answer even for paths that have no route.
			if ( user.isAuthorized() )
				{
				// lookup handler
				RequestRoutingTable.RoutingEntry routingEntry = routingTable.getRoutingEntry( requestUri, requestMethod );

				// gather data
				HttpEntity body = getRequestBody( request );
				// The connection attribute is cast to HttpInetConnection to read the client
				// address; a missing attribute or another connection type ends in the outer catch
				// with a 500.
				HttpInetConnection connection = (HttpInetConnection) context.getAttribute( "http.connection" );
				InetAddress remoteHost = connection.getRemoteAddress();
				boolean gzipEncodingAccepted = isGzipEncodingAccpeted( request );
				WebserviceResponse webserviceResponse = new WebserviceResponse( this, response );

				if ( routingEntry != null )
					{
					// remove path prefix
					if ( routingEntry.hasPrefix() )
						{
						// The prefix is removed from the raw request-line URI, not from
						// requestUri. String.replaceFirst reads the prefix as a regular expression
						// and removes only its first match, so prefix "/app" turns "/app/users"
						// into "/users".
						requestUri = new URI( request.getRequestLine().getUri().replaceFirst( routingEntry.getPrefix(), "" ) );
						}

					// create webservice request
					WebserviceRequest webserviceRequest = new WebserviceRequest( requestUri, remoteHost, gzipEncodingAccepted, user, body );

					// invoke handler
					WebserviceRequestHandler handler = routingEntry.getHandler();
					Method execution = routingEntry.getExecution();
					// A Restrict annotation on the method decides; without one, every authorized
					// user may call it.
					if ( checkPermission( execution, user.getRole() ) )
						{
						logger.info( "Invoking %s.%s", handler.getClass().getSimpleName(), execution.getName() );

						try
							{
							// The arguments match the signature checked at construction.
							// IllegalAccessException, or an IllegalArgumentException raised by
							// invoke itself, is not caught here and reaches the outer catch as a
							// 500.
							execution.invoke( handler, webserviceRequest, webserviceResponse );
							}
						catch ( InvocationTargetException exc )
							{
							// exception in handler execution, get cause
							Throwable cause = exc.getCause();
							// An IllegalArgumentException from the handler is logged and answered
							// with a bad request response.
							if ( cause instanceof IllegalArgumentException )
								{
								logger.warn( "Illegal webservice request parameter: " + cause.getMessage() );
								respondBadRequest( response );
								}
							else
								{
								// Any other cause, checked or unchecked, is logged and serialized
								// into the 500 body by respondInternalServerError.
								logger.logException( cause );
								respondInternalServerError( response, cause );
								}
							}
						}
					else
						{
						logger.info( "Missing permissions for %s to run %s.%s", user.getUsername(), handler.getClass().getSimpleName(), execution.getName() );
						// Same answer as for an unauthenticated request, so missing permissions
						// and missing credentials look alike to the client.
						respondUnauthorized( response );
						}
					}
				else
					{
					// No route for this URI and method: answered with 400, not 404.
					respondBadRequest( response );
					}
				}
			else
				{
				// request is not authorized, request authentication
				respondUnauthorized( response );
				}
			}
		catch ( Exception exc )
			{
			logger.logException( exc );
			// Also catches a SerializeException from respondBadRequest, so a failing 400 message
			// becomes a 500 whose body describes that exception.
			respondInternalServerError( response, exc );
			}
		}

	/**
	 * Only entity-enclosing requests carry a body; for others null is returned and passed into
	 * WebserviceRequest unchanged.
	 */
	private HttpEntity getRequestBody( HttpRequest request )
		{
		if ( request instanceof HttpEntityEnclosingRequest )
			{
			return ( (HttpEntityEnclosingRequest) request ).getEntity();
			}
		else
			{
			return null;
			}
		}

	/**
	 * Splits the first Accept-Encoding header on commas and compares each trimmed token exactly
	 * with "gzip". For example, "deflate, gzip" yields true, while "gzip;q=0.5" or "GZIP" yields
	 * false, because parameters and case are kept.
	 */
	private boolean isGzipEncodingAccpeted( HttpRequest request )
		{
		Header acceptedEncodingHeader = request.getFirstHeader( "Accept-Encoding" );
		if ( acceptedEncodingHeader != null )
			{
			String[] acceptedEncodings = StringUtils.split( acceptedEncodingHeader.getValue(), ',' );
			for ( String acceptedEncoding : acceptedEncodings )
				{
				if ( acceptedEncoding.trim().equals( "gzip" ) )
					{
					return true;
					}
				}
			}

		return false;
		}

	/**
	 * Compares access levels as numbers: a role at level 2 against a Restrict value at level 3
	 * gives false, and equal levels give true.
	 */
	private boolean checkPermission( Method execution, Role role )
		{
		Restrict restriction = execution.getAnnotation( Restrict.class );
		if ( restriction != null )
			{
			return role.getAccessLevel() >= restriction.value().getAccessLevel();
			}
		else
			{
			return true;
			}
		}

	protected final void respondMessage( HttpResponse response, String message ) throws SerializeException
		{
		respondMessage( response, message, HttpStatus.SC_OK );
		}

	/**
	 * The status code and message are serialized together and rendered with the styleSheet. The
	 * status is set only after serialization succeeds, so a SerializeException leaves the response
	 * untouched.
	 */
	protected final void respondMessage( HttpResponse response, String message, int statusCode ) throws SerializeException
		{
		Document document = exceptionXMLSerializer.messageToXML( statusCode, message );
		ContentProducer contentProducer = contentProducerFactory.createContentProducer( document, styleSheet );

		EntityTemplate body = new EntityTemplate( contentProducer );
		body.setContentType( HttpContentType.XML.getValue() );

		response.setStatusCode( statusCode );
		response.setEntity( body );
		}

	protected final void respondBadRequest( HttpResponse response ) throws SerializeException
		{
		respondMessage( response, "Bad request", HttpStatus.SC_BAD_REQUEST );
		}

	protected final void respondFileNotFound( HttpResponse response ) throws SerializeException
		{
		respondFileNotFound( response, "File not found" );
		}

	protected final void respondFileNotFound( HttpResponse response, String message ) throws SerializeException
		{
		respondMessage( response, message, HttpStatus.SC_NOT_FOUND );
		}

	protected final void respondInternalServerError( HttpResponse response, Throwable cause )
		{
		// The status is set before the body is built, so a 500 goes out even when serializing the
		// cause fails.
		response.setStatusCode( HttpStatus.SC_INTERNAL_SERVER_ERROR );

		try
			{
			Document document = exceptionXMLSerializer.toXML( cause );
			ContentProducer contentProducer = contentProducerFactory.createContentProducer( document, styleSheet );

			EntityTemplate body = new EntityTemplate( contentProducer );
			body.setContentType( HttpContentType.XML.getValue() );

			response.setEntity( body );
			}
		catch ( Exception exc )
			{
			// Fallback when XML serialization or producer creation fails: a fixed plain-text body.
			// If even that entity cannot be built, the response keeps its 500 status and whatever
			// entity it already had.
			try
				{
				StringEntity body = new StringEntity( "Internal Server Error" );
				body.setContentType( HttpContentType.PLAIN.getValue() );

				response.setEntity( body );
				}
			catch ( UnsupportedEncodingException ignore )
				{
				}

			logger.error( "Exception during internal server error response: %s", exc.getMessage() );
			logger.logExceptionIfDebugEnabled( exc );
			}
		}

	protected final void respondUnauthorized( HttpResponse response )
		{
		// The whole content of the unauthorized answer comes from Authentication.
		authentication.responseUnauthorized( response );
		}


	protected final void respondDocument( HttpResponse response, Document document, HttpContentType contentType, boolean gzipEncodingAccepted ) throws SerializeException
		{
		ContentProducer contentProducer = contentProducerFactory.createContentProducer( document, styleSheet );
		respondContentProducer( response, contentProducer, contentType, gzipEncodingAccepted );
		}

	protected final void respondContentProducer( HttpResponse response, ContentProducer contentProducer, HttpContentType contentType, boolean gzipEncodingAccepted )
		{
		// The producer is wrapped so its output is compressed while the entity is written, and
		// Content-Encoding announces this; the content type still names the uncompressed content.
		if ( gzipEncodingAccepted )
			{
			response.setHeader( "Content-Encoding", "gzip" );
			contentProducer = new GZIPContentProducer( contentProducer );
			}

		EntityTemplate body = new EntityTemplate( contentProducer );
		body.setContentType( contentType.getValue() );

		// Always 200; callers that need another status use respondMessage.
		response.setStatusCode( HttpStatus.SC_OK );
		response.setEntity( body );
		}

	protected final void respondPlainText( HttpResponse response, String text )
		{
		try
			{
			// If the entity cannot be built, the answer becomes a 500 carrying that exception.
			StringEntity body = new StringEntity( text );
			body.setContentType( HttpContentType.PLAIN.getValue() );

			response.setStatusCode( HttpStatus.SC_OK );
			response.setEntity( body );
			}
		catch ( UnsupportedEncodingException exc )
			{
			respondInternalServerError( response, exc );
			}
		}

	protected final void redirect( HttpResponse response, String targetUri )
		{
		// Sets a lowercase location header and a 307 status line whose reason phrase is the target
		// URI itself; no body is set.
		response.addHeader( "location", targetUri );
		response.setStatusLine( HttpVersion.HTTP_1_1, HttpStatus.SC_TEMPORARY_REDIRECT, targetUri );
		}

	public void addPathPrefix( String prefix )
		{
		// Forwards to the routing table, which decides how the prefix affects lookup and the
		// hasPrefix and getPrefix values read in handle.
		routingTable.addPathPrefix( prefix );
		}

	}
