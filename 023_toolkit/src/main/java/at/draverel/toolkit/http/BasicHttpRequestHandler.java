/*
 * Builds a routing table by reflecting over the public methods of one WebserviceRequestHandler and
 * their Route or Routes annotations, then dispatches each incoming request through it. handle
 * authenticates first, looks up the routing entry by URI and HTTP method, checks any Restrict
 * annotation against the user's role, and invokes the matched method reflectively with a
 * WebserviceRequest and a WebserviceResponse. Failures become 400, 401 or 500 responses. The
 * respond helpers build XML bodies with the exception serializer and content producer factory and
 * pass the shared style sheet. The routing table is filled only from the constructor.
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
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.w3c.dom.Document;

/**
 * Default implementation for a Http request handler. Keeps a @{link at.draverel.toolkit.http.RequestRoutingTable}
 * object to compute requested webservice method.
 *
 * All webservice methods (methods annotated with either @{link at.draverel.toolkit.http.Route} or
 * @{link at.draverel.toolkit.http.Routes}) must have the following signature:
 * <pre>
 * {@code
 * public void doSomething(WebserviceRequest request, WebserviceResponse response);
 * }
 * </pre>
 *
 */
public final class BasicHttpRequestHandler implements HttpRequestHandler {
    static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandler.class);

    /**
     * Passed to every XML content producer this class creates, so clients can apply XSLT to
     * messages, errors and documents alike.
     */
    private final String styleSheet;
    /**
     * Decides whether each request is authorized and writes the body and headers of every 401
     * response.
     */
    private final Authentication authentication;
    /**
     * Converts status messages and exceptions into XML documents for message and error responses.
     */
    private final ExceptionXMLSerializer exceptionXMLSerializer;
    private final XMLContentProducerFactory contentProducerFactory;
    /**
     * Consulted by lookup and handle; routes are added only while the constructor runs
     * buildRoutingTable.
     */
    private final RequestRoutingTable routingTable;

    /**
     * @param requestHandler Web serivce request handler object with methods annotated with the
     *                       @{link at.draverel.toolkit.http.Route} annotation.
     * @param styleSheet Default style sheet to use (to support XSLT in the client).
     * @param authentication Authorization implementation.
     * @param exceptionXMLSerializer Class to create XML streams for exceptions.
     */
    public BasicHttpRequestHandler(WebserviceRequestHandler requestHandler,  String styleSheet,
            Authentication authentication, ExceptionXMLSerializer exceptionXMLSerializer) {

        this.styleSheet = styleSheet;
        this.authentication = authentication;
        this.exceptionXMLSerializer = exceptionXMLSerializer;

        contentProducerFactory = XMLContentProducerFactory.newInstance();

        // Must exist before buildRoutingTable runs, because processRoute adds every route to it.
        routingTable = new RequestRoutingTable();

        // A handler method with a wrong signature throws a RuntimeException here, so construction
        // fails and no instance is returned.
        buildRoutingTable(requestHandler);
    }

    /**
     * Computes the routing table by analyzing the annotations for all public webservice methods.
     * @param handler Webservice request handler object with routing annotations.
     */
    private void buildRoutingTable(WebserviceRequestHandler handler) {
        // getMethods yields only public methods, including inherited ones, so an annotated
        // non-public method is never routed.
        Method[] methods = handler.getClass().getMethods();

        for (Method handlerMethod : methods) {
            // A method may carry a Routes container holding several Route entries, a single Route,
            // or both; each Route becomes one table entry.
            for (Annotation annotation : handlerMethod.getDeclaredAnnotations())
                if (annotation.annotationType() == Routes.class) {
                    Routes routes = (Routes) annotation;

                    for (Route route : routes.value())
                        processRoute(handler, route, handlerMethod);
                } else
                if (annotation.annotationType() == Route.class) {
                    Route route = (Route) annotation;
                    processRoute(handler, route, handlerMethod);
                }
        }
    }

    /**
     * Add entry to routing table.
     * @param handler Webservice request handler object with routing annotations.
     * @param route Request route
     * @param execution Execution method
     */
    private void processRoute(WebserviceRequestHandler handler, Route route, Method execution) {
        String routePath = route.route(), pattern = route.pattern();
        HttpRequestMethod requestMethod = route.method();
        // A Route annotation on the handler class serves as a prefix for relative method routes.
        Route classRoute = handler.getClass().getAnnotation(Route.class);

        // Only relative paths get the prefix: with class route "/api" and method route "items" the
        // path becomes "/api/items", while "/status" stays unchanged. Without a class route every
        // path is used as written.
        if (classRoute != null)
            if (!routePath.startsWith("/"))
                routePath = classRoute.route() + '/' + routePath;

        // Checked once per route, so a method with several routes is checked several times; a
        // failure aborts construction.
        checkRequestHandlerSignature(execution);

        // The handler turns the path into the key stored in the table, together with the target
        // object, the method to invoke, the HTTP method and the pattern.
        routingTable.addRoute(handler.getRouteFromPattern(routePath), handler, execution, requestMethod, pattern);
    }

    /**
     * Checks if a webservice method has the correct signature.
     * @param requestHandler Webservice method.
     */
    private void checkRequestHandlerSignature(Method requestHandler) {
        // Types must match exactly: the != comparisons reject subclasses of WebserviceRequest or
        // WebserviceResponse. The return type is not checked.
        Class<?>[] arguments = requestHandler.getParameterTypes();

        if (arguments.length != 2)
            throw new RuntimeException("Illegal request handler: Wrong number of arguments");

        if (arguments[0] != WebserviceRequest.class)
            throw new RuntimeException("Illegal request handler: Wrong argument type");

        if (arguments[1] != WebserviceResponse.class)
            throw new RuntimeException("Illegal request handler: Wrong argument type");
    }

    /**
     * Lets the resolver ask whether this handler has a route for a URI; only the URI is passed,
     * not the HTTP method.
     */
    public boolean lookup(URI uri) {
        return routingTable.lookup(uri);
    }

    /**
     * Default implementation of HTTP request handling. All exceptions are caught and reported to the client.
     * Access to webservice methods are checked by the @{link Restrict} annotation. This method also checks
     * if "gzip" encoding is accepted. The appropriate method in @{link WebserviceResponse} can then be
     * used to create a gzip compressed response.
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {

        // Every exception ends here as a logged 500 response. This includes URI syntax errors, a
        // SerializeException from respondBadRequest, and a failed cast of the connection.
        try {
            URI requestUri = new URI(request.getRequestLine().getUri());
            String requestMethod = request.getRequestLine().getMethod();

            logger.info("Handling %s request %s", requestMethod, requestUri);

            // Authentication runs before routing, so an unauthenticated request gets 401 even for
            // a path that has no route.
            UserId user = authentication.authorize(request);

            if (user.isAuthorized()) {
                // Looked up by URI and HTTP method name; null means no route matches and leads to
                // the 400 below.
                RequestRoutingTable.RoutingEntry routingEntry =  routingTable.getRoutingEntry(requestUri, requestMethod);
                // null for request types that cannot enclose an entity.
                HttpEntity body = getRequestBody(request);
                // Expects the context to hold an HttpInetConnection; any other type fails the cast
                // and ends in the outer 500.
                HttpInetConnection connection = (HttpInetConnection) context.getAttribute(ExecutionContext.HTTP_CONNECTION);
                InetAddress remoteHost = connection.getRemoteAddress();
                boolean gzipEncodingAccepted = isGzipEncodingAccpeted(request);
                WebserviceRequest webserviceRequest = new WebserviceRequest(requestUri, remoteHost, gzipEncodingAccepted, user, body);
                WebserviceResponse webserviceResponse = new WebserviceResponse(this, response);

                if (routingEntry != null) {
                    WebserviceRequestHandler handler = routingEntry.getHandler();
                    Method execution = routingEntry.getExecution();

                    // A method marked Restrict runs only when the user's role access level is at
                    // least the required level.
                    if (checkPermission(execution, user.getRole())) {
                        logger.info("Invoking %s.%s", handler.getClass().getSimpleName(), execution.getName());

                        try {
                            // Reflection wraps any exception thrown inside the webservice method
                            // in InvocationTargetException; other reflection errors fall through
                            // to the outer catch.
                            execution.invoke(handler, webserviceRequest, webserviceResponse);
                        } catch (InvocationTargetException exc) {
                            // Unwrapped so that the original exception type decides the status and
                            // is the one logged and serialized.
                            Throwable cause = exc.getCause();

                            // An IllegalArgumentException from the webservice method is logged
                            // and answered with 400.
                            if (cause instanceof IllegalArgumentException) {
                                logger.warn("Illegal webservice request parameter: " + cause.getMessage());
                                respondBadRequest(response);
                            } else {
                                logger.logException(cause);
                                respondInternalServerError(response, cause);
                            }
                        }
                    } else {
                        // An authenticated user below the required level gets the same 401 answer
                        // as an unauthenticated request.
                        logger.info("Missing permissions for %s to run %s.%s", user.getUsername(),
                                handler.getClass().getSimpleName(), execution.getName());
                        respondUnauthorized(response);
                    }
                } else {
                    // No route matches this URI and method combination.
                    respondBadRequest(response);
                }
            } else {
                respondUnauthorized(response);
            }
        } catch (Exception exc) {
            logger.logException(exc);
            respondInternalServerError(response, exc);
        }
    }

    private HttpEntity getRequestBody(HttpRequest request) {
        if (request instanceof HttpEntityEnclosingRequest)
            return ((HttpEntityEnclosingRequest) request).getEntity();
        else
            return null;
    }

    private boolean isGzipEncodingAccpeted(HttpRequest request) {
        Header acceptedEncodingHeader = request.getFirstHeader("Accept-Encoding");

        if (acceptedEncodingHeader != null) {
            // Splits on commas and trims each entry. For example, "deflate, gzip" gives "deflate"
            // and " gzip", and the second trims to "gzip", so the result is true. The match is
            // exact and case-sensitive.
            String[] acceptedEncodings = StringUtils.split(acceptedEncodingHeader.getValue(), ',');

            for (String acceptedEncoding : acceptedEncodings)
                if (acceptedEncoding.trim().equals("gzip"))
                    return true;
        }

        return false;
    }

    /**
     * Methods without a Restrict annotation are open to any authorized user.
     */
    private boolean checkPermission(Method execution, Role role) {
        Restrict restriction = execution.getAnnotation(Restrict.class);

        // Compares numeric access levels; a role whose level equals the required level passes.
        if (restriction != null)
            return (role.getAccessLevel() >= restriction.value().getAccessLevel());
        else
            return true;
    }

    /**
     * Sends the message with status 200.
     */
    protected final void respondMessage(HttpResponse response, String message) throws SerializeException {
        respondMessage(response, message, HttpStatus.SC_OK);
    }

    /**
     * The same status code is set on the response and written into the XML document, so the body
     * and the status agree.
     */
    protected final void respondMessage(HttpResponse response, String message, int statusCode) throws SerializeException {
        Document document = exceptionXMLSerializer.messageToXML(statusCode, message);

        ContentProducer contentProducer = contentProducerFactory.createContentProducer(document, styleSheet);
        EntityTemplate body = new EntityTemplate(contentProducer);

        body.setContentType(HttpContentType.XML.getValue());
        response.setStatusCode(statusCode);
        response.setEntity(body);
    }

    protected final void respondBadRequest(HttpResponse response) throws SerializeException {
        respondMessage(response, "Bad request", HttpStatus.SC_BAD_REQUEST);
    }

    protected final void respondFileNotFound(HttpResponse response) throws SerializeException {
        respondFileNotFound(response, "File not found");
    }

    protected final void respondFileNotFound(HttpResponse response, String message) throws SerializeException {
        respondMessage(response, message, HttpStatus.SC_NOT_FOUND);
    }

    /**
     * The status is set to 500 before the body is built, so it stays 500 even if building the XML
     * body fails.
     */
    protected final void respondInternalServerError(HttpResponse response, Throwable cause) {
        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);

        try {
            Document document = exceptionXMLSerializer.toXML(cause);
            ContentProducer contentProducer = contentProducerFactory.createContentProducer(document, styleSheet);
            EntityTemplate body = new EntityTemplate(contentProducer);

            body.setContentType(HttpContentType.XML.getValue());
            response.setEntity(body);
        } catch (Exception exc) {
            try {
                StringEntity body = new StringEntity("Internal Server Error");

                body.setContentType(HttpContentType.PLAIN.getValue());
                response.setEntity(body);
            } catch (UnsupportedEncodingException ignore) { }

            // The message is logged at error level; the stack trace is logged only when debug
            // logging is on.
            logger.error("Exception during internal server error response: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * Delegates to the Authentication, so the 401 response matches the scheme in use, such as the
     * WWW-Authenticate header from basic authentication.
     */
    protected final void respondUnauthorized(HttpResponse response) {
        authentication.responseUnauthorized(response);
    }

    protected final void respondDocument(HttpResponse response, Document document,
            HttpContentType contentType, boolean gzipEncodingAccepted) throws SerializeException {
        ContentProducer contentProducer = contentProducerFactory.createContentProducer(document, styleSheet);

        respondContentProducer(response, contentProducer, contentType, gzipEncodingAccepted);
    }

    protected final void respondContentProducer(HttpResponse response, ContentProducer contentProducer,
            HttpContentType contentType, boolean gzipEncodingAccepted) {

        // The Content-Encoding header and the gzip wrapper are applied together, so the declared
        // encoding matches the bytes actually written.
        if (gzipEncodingAccepted) {
            response.setHeader("Content-Encoding", "gzip");
            contentProducer = new GZIPContentProducer(contentProducer);
        }

        EntityTemplate body = new EntityTemplate(contentProducer);

        body.setContentType(contentType.getValue());
        // The status is always 200 on this path.
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(body);
    }

    protected final void respondPlainText(HttpResponse response, String text) {
        try {
            StringEntity body = new StringEntity(text);

            body.setContentType(HttpContentType.PLAIN.getValue());
            response.setStatusCode(HttpStatus.SC_OK);
            response.setEntity(body);

        } catch (UnsupportedEncodingException exc) {
            // An unsupported encoding becomes a 500 response that carries the exception.
            respondInternalServerError(response, exc);
        }
    }

    /**
     * Sends a 307 with the target in a location header; the target URI also serves as the reason
     * phrase of the status line.
     */
    protected final void redirect(HttpResponse response, String targetUri) {
        response.addHeader("location", targetUri);
        response.setStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_TEMPORARY_REDIRECT, targetUri);
    }
}
