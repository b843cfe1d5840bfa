/*
 * Dispatches HttpCore requests to annotated handler methods. At construction, every public handler
 * method carrying Route or Routes is checked for the (WebserviceRequest, WebserviceResponse)
 * signature and entered in a RequestRoutingTable. For each request, handle parses the URI,
 * authorizes the caller, looks up the route, strips any path prefix, consults the optional
 * blocked-request handler, checks Restrict against the caller's role and invokes the method
 * reflectively. The respond methods set status and entity for every outcome, rendering messages
 * and errors as XML through the configured stylesheet.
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
import java.net.URISyntaxException;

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
 * Basic http server request handler. Use this to build other webservers.
 * Request handler methods can be defined using the Route and Routes annotations. Request handler methods must
 * have the following signature:
 * public void requestHandler(WebserviceRequest request, WebserviceResponse response);
 */
public final class BasicHttpRequestHandler implements HttpRequestHandler {

    static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandler.class);

    /**
     * Stylesheet name passed to every XML content producer created for a response.
     */
    private final String styleSheet;

    private final Authentication authentication;
    private final ExceptionXMLSerializer exceptionXMLSerializer;
    private final XMLContentProducerFactory contentProducerFactory;
    private final RequestRoutingTable routingTable;
    /**
     * Optional; when null, no request is blocked and the blocked message is empty.
     */
    private final BlockedRequestHandler blockedRequestHandler;

    public BasicHttpRequestHandler(WebserviceRequestHandler requestHandler, String styleSheet,
                                   Authentication authentication, ExceptionXMLSerializer exceptionXMLSerializer) {
        this(requestHandler, styleSheet, authentication, exceptionXMLSerializer, null);
    }

    public BasicHttpRequestHandler(WebserviceRequestHandler requestHandler, String styleSheet,
                                   Authentication authentication, ExceptionXMLSerializer exceptionXMLSerializer,
                                   BlockedRequestHandler blockedRequestHandler) {
        this.styleSheet = styleSheet;
        this.authentication = authentication;
        this.exceptionXMLSerializer = exceptionXMLSerializer;
        this.blockedRequestHandler = blockedRequestHandler;

        contentProducerFactory = XMLContentProducerFactory.newInstance();
        routingTable = new RequestRoutingTable();
        // Routes are registered eagerly, so a handler with a wrongly typed annotated method makes
        // this constructor throw.
        buildRoutingTable(requestHandler);
    }

    private void buildRoutingTable(WebserviceRequestHandler handler) {
        // getMethods yields public methods only, inherited ones included, so routes on non-public
        // methods are never registered.
        Method[] methods = handler.getClass().getMethods();
        for (Method handlerMethod : methods) {
            // A method may carry a Routes container holding several Route entries, or a single
            // Route; both lead to processRoute.
            for (Annotation annotation : handlerMethod.getDeclaredAnnotations()) {
                if (annotation.annotationType() == Routes.class) {
                    Routes routes = (Routes) annotation;
                    for (Route route : routes.value()) {
                        processRoute(handler, route, handlerMethod);
                    }
                } else if (annotation.annotationType() == Route.class) {
                    Route route = (Route) annotation;
                    processRoute(handler, route, handlerMethod);
                }
            }
        }
    }

    private void processRoute(WebserviceRequestHandler handler, Route route, Method execution) {
        String routePath = route.route();
        HttpRequestMethod requestMethod = route.method();
        Route classRoute = handler.getClass().getAnnotation(Route.class);
        String pattern = route.pattern();

        // A relative method route is joined under the class-level route: class route "api" with
        // method route "users" becomes "api/users", while "/users" stays as written. Without a
        // class-level Route, the path is used unchanged.
        if (classRoute != null && !routePath.startsWith("/")) {
            routePath = classRoute.route() + '/' + routePath;
        }

        // Checked at registration, so a wrong signature never reaches invoke.
        checkRequestHandlerSignature(execution);

        // The handler converts the path into the table's route form; the request method and the
        // extra pattern are stored with it.
        routingTable.addRoute(handler.getRouteFromPattern(routePath), handler, execution, requestMethod, pattern);
    }

    /**
     * Parameter types must match exactly, so subclasses of WebserviceRequest or WebserviceResponse
     * are rejected as well.
     */
    private void checkRequestHandlerSignature(Method requestHandler) {
        Class<?>[] arguments = requestHandler.getParameterTypes();
        if (arguments.length != 2) {
            throw new RuntimeException("Illegal request handler: Wrong number of arguments");
        }
        if (arguments[0] != WebserviceRequest.class) {
            throw new RuntimeException("Illegal request handler: Wrong argument type");
        }
        if (arguments[1] != WebserviceResponse.class) {
            throw new RuntimeException("Illegal request handler: Wrong argument type");
        }
    }

    /**
     * Lets a caller test whether any route matches a URI before dispatching to this handler.
     */
    public boolean lookup(URI uri) {
        return routingTable.lookup(uri);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        try {
            // A malformed request URI throws here, and the outer catch answers it with 500.
            URI requestUri = new URI(request.getRequestLine().getUri());
            String requestMethod = request.getRequestLine().getMethod();

            logger.info("Handling %s request %s", requestMethod, requestUri);


            // These two paths are only logged; they are routed like any other path.
            if (requestUri.toString().contains("/service/config/thinApMode.xml")) {
                logger.info("thinAP");
            } else if (requestUri.toString().contains("/service/config/all.xml")) {
                logger.info("all");
            }



            // Authorization comes first: an unauthorized caller gets the authentication's refusal
            // before any routing is tried.
            UserId user = authentication.authorize(request);

            if (user.isAuthorized()) {
                // The lookup uses the raw URI with any prefix still on it; only the handler and
                // the block check see the stripped URI.
                RequestRoutingTable.RoutingEntry routingEntry = routingTable.getRoutingEntry(requestUri, requestMethod);

                HttpEntity body = getRequestBody(request);

                // The connection is cast to HttpInetConnection so its remote address can travel
                // with the request to the handler.
                HttpInetConnection connection = (HttpInetConnection) context.getAttribute(ExecutionContext.HTTP_CONNECTION);
                InetAddress remoteHost = connection.getRemoteAddress();

                boolean gzipEncodingAccepted = isGzipEncodingAccpeted(request);
                WebserviceResponse webserviceResponse = new WebserviceResponse(this, response);
                if (routingEntry != null) {
                    if (routingEntry.hasPrefix()) {
                        // replaceFirst treats the prefix as a regular expression and removes only
                        // its first match, e.g. prefix "/v1" turns "/v1/users" into "/users".
                        requestUri = new URI(request.getRequestLine().getUri().replaceFirst(routingEntry.getPrefix(), ""));
                    }
                    WebserviceRequest webserviceRequest = new WebserviceRequest(requestUri, remoteHost, gzipEncodingAccepted, user, body);

                    WebserviceRequestHandler handler = routingEntry.getHandler();
                    Method execution = routingEntry.getExecution();

                    // The method name is upper-cased to match the enum. An unknown name makes
                    // valueOf throw, and the outer catch answers it with 500.
                    if (isRequestBlocked(HttpRequestMethod.valueOf(requestMethod.toUpperCase()), requestUri)) {
                        logger.warn("Request %s is blocked", routingEntry.getPrefix());
                        // A blocked request gets a plain-text 405 with the blocked handler's
                        // message and never reaches the permission check.
                        respondPlainText(response, getBlockedResponseMessage(), HttpStatus.SC_METHOD_NOT_ALLOWED);
                        return;
                    }

                    if (checkPermission(execution, user.getRole())) {
                        logger.info("Invoking %s.%s", handler.getClass().getSimpleName(), execution.getName());
                        try {
                            // Reflective call; exceptions thrown by the handler arrive wrapped in
                            // InvocationTargetException.
                            execution.invoke(handler, webserviceRequest, webserviceResponse);
                        } catch (InvocationTargetException exc) {
                            Throwable cause = exc.getCause();
                            // An IllegalArgumentException from the handler is logged and answered
                            // with a bad request response.
                            if (cause instanceof IllegalArgumentException) {
                                logger.warn("Illegal webservice request parameter: " + cause.getMessage());
                                respondBadRequest(response);
                                return;
                            } else {
                                // Any other failure from the handler is logged and answered with
                                // 500 carrying the serialized cause.
                                logger.logException(cause);
                                respondInternalServerError(response, cause);
                                return;
                            }
                        }
                    } else {
                        // Authorized but under-privileged callers get the same unauthorized
                        // response as unauthenticated ones.
                        logger.info("Missing permissions for %s to run %s.%s", user.getUsername(),
                                handler.getClass().getSimpleName(), execution.getName());
                        respondUnauthorized(response);
                    }
                } else {
                    // A request with no matching route is answered with 400, not 404.
                    respondBadRequest(response);
                }
            } else {
                respondUnauthorized(response);
            }
        } catch (Exception exc) {
            // Catch-all for everything above, including serialization failures inside the respond
            // methods.
            logger.logException(exc);
            respondInternalServerError(response, exc);
        }
    }

    private String getBlockedResponseMessage() throws URISyntaxException {
        return (blockedRequestHandler != null ? blockedRequestHandler.getResponseMessage() : "");
    }

    private boolean isRequestBlocked(HttpRequestMethod method, URI requestUri) throws URISyntaxException {
        return (blockedRequestHandler != null ? blockedRequestHandler.isBlocked(method, requestUri) : false);
    }

    private HttpEntity getRequestBody(HttpRequest request) {
        if (request instanceof HttpEntityEnclosingRequest) {
            return ((HttpEntityEnclosingRequest) request).getEntity();
        } else {
            return null;
        }
    }

    private boolean isGzipEncodingAccpeted(HttpRequest request) {
        Header acceptedEncodingHeader = request.getFirstHeader("Accept-Encoding");
        if (acceptedEncodingHeader != null) {
            // Only a token exactly equal to "gzip" after trimming counts: "deflate, gzip" matches,
            // "gzip;q=0.5" does not.
            String[] acceptedEncodings = StringUtils.split(acceptedEncodingHeader.getValue(), ',');
            for (String acceptedEncoding : acceptedEncodings) {
                if (acceptedEncoding.trim().equals("gzip")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Methods without Restrict are open to every authorized user. Otherwise the role must be at
     * least as privileged as the required one (a lower access level is more privilege).
     */
    private boolean checkPermission(Method execution, Role role) {
        Restrict restriction = execution.getAnnotation(Restrict.class);
        if (restriction != null) {
            // Example: a role with access level 1 may run a method restricted to level 2, but a
            // role with level 3 may not.
            return (role.getAccessLevel() <= restriction.value().getAccessLevel());
        } else {
            return true;
        }
    }

    protected final void respondMessage(HttpResponse response, String message) throws SerializeException {
        respondMessage(response, message, HttpStatus.SC_OK);
    }

    protected final void respondMessage(HttpResponse response, String message, int statusCode) throws SerializeException {
        // The code and message are wrapped in the serializer's message document and rendered
        // through the stylesheet; the same code is also set as the response status.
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

    protected final void respondInternalServerError(HttpResponse response, Throwable cause) {
        // The status is set before serializing, so the response stays 500 even if building the XML
        // body fails.
        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        try {
            Document document = exceptionXMLSerializer.toXML(cause);
            ContentProducer contentProducer = contentProducerFactory.createContentProducer(document, styleSheet);

            EntityTemplate body = new EntityTemplate(contentProducer);
            body.setContentType(HttpContentType.XML.getValue());

            response.setEntity(body);
        } catch (Exception exc) {
            // Fallback when the cause cannot be serialized: a fixed plain-text body, with the
            // serialization failure logged and its stack trace logged only at debug level.
            try {
                StringEntity body = new StringEntity("Internal Server Error");
                body.setContentType(HttpContentType.PLAIN.getValue());
                response.setEntity(body);
            } catch (UnsupportedEncodingException swallow) {
            }
            logger.error("Exception during internal server error response: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    protected final void respondUnauthorized(HttpResponse response) {
        // Delegated so the authentication scheme decides the status and headers of a refusal.
        authentication.responseUnauthorized(response);
    }

    protected final void respondDocument(HttpResponse response, Document document, HttpContentType contentType,
                                         boolean gzipEncodingAccepted) throws SerializeException {
        // Renders the document with the stylesheet, then takes the shared path that handles gzip
        // and sets 200.
        ContentProducer contentProducer = contentProducerFactory.createContentProducer(document, styleSheet);
        respondContentProducer(response, contentProducer, contentType, gzipEncodingAccepted);
    }

    protected final void respondContentProducer(HttpResponse response, ContentProducer contentProducer,
                                                HttpContentType contentType, boolean gzipEncodingAccepted) {
        // The producer is wrapped and the Content-Encoding header is set together, so the body and
        // the header agree.
        if (gzipEncodingAccepted) {
            response.setHeader("Content-Encoding", "gzip");
            contentProducer = new GZIPContentProducer(contentProducer);
        }

        EntityTemplate body = new EntityTemplate(contentProducer);
        body.setContentType(contentType.getValue());

        // Always 200; callers that need another status use respondMessage or respondPlainText.
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(body);
    }

    /**
     * Responds with the statusCode 200
     *
     * @param response http response
     * @param text     response text
     */
    protected final void respondPlainText(HttpResponse response, String text) {
        respondPlainText(response, text, HttpStatus.SC_OK);
    }

    /**
     * Responds with the given statusCode
     *
     * @param response   http response
     * @param text       response text
     * @param statusCode response statusCode
     */
    protected final void respondPlainText(HttpResponse response, String text, int statusCode) {
        try {
            StringEntity body = new StringEntity(text);
            body.setContentType(HttpContentType.PLAIN.getValue());

            response.setStatusCode(statusCode);
            response.setEntity(body);
        } catch (UnsupportedEncodingException exc) {
            // If the text cannot be encoded, a 500 response replaces the plain-text one.
            respondInternalServerError(response, exc);
        }
    }

    protected final void redirect(HttpResponse response, String targetUri) {
        response.addHeader("location", targetUri);
        // 307 keeps the request method on redirect; the target URI also serves as the reason
        // phrase of the status line.
        response.setStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_TEMPORARY_REDIRECT, targetUri);
    }

    /**
     * Adds the specified path prefix to the routing table.
     *
     * @param prefix the path prefix
     */
    public void addPathPrefix(String prefix) {
        routingTable.addPathPrefix(prefix);
    }

}
