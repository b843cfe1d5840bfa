/*
 * Dispatches HTTP requests to annotated methods of a WebserviceRequestHandler. At construction it
 * scans the handler's public methods for Route and Routes annotations, requires each such method
 * to take exactly (WebserviceRequest, WebserviceResponse), and fills a RequestRoutingTable. handle
 * authorizes the request, finds the routing entry by URI and method, applies the optional block
 * check and the Restrict access level, and then invokes the method reflectively. The protected
 * respond helpers write XML, plain-text or gzip-wrapped bodies, and WebserviceResponse receives
 * this instance together with the raw response.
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
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.w3c.dom.Document;

public final class BasicHttpRequestHandler implements HttpRequestHandler {
  static ESLLogger logger = ESLLogger.getLogger(BasicHttpRequestHandler.class);

  private final Authentication authentication;
  private final String styleSheet;

  private final ExceptionXMLSerializer exceptionXMLSerializer;
  private final XMLContentProducerFactory contentProducerFactory;
  private final RequestRoutingTable routingTable;
  /**
   * May be null; then no request is blocked and the blocked message is empty.
   */
  private final BlockedRequestHandler blockedRequestHandler;

  public BasicHttpRequestHandler(WebserviceRequestHandler requestHandler, String styleSheet, Authentication authentication,
          ExceptionXMLSerializer exceptionXMLSerializer) {

    this(requestHandler, styleSheet, authentication, exceptionXMLSerializer, null);
  }

  /**
   * Builds the routing table eagerly, so a route method with a wrong signature throws a
   * RuntimeException here instead of failing when a request arrives.
   */
  public BasicHttpRequestHandler(WebserviceRequestHandler requestHandler, String styleSheet, Authentication authentication,
          ExceptionXMLSerializer exceptionXMLSerializer, BlockedRequestHandler blockedRequestHandler) {

    this.styleSheet = styleSheet;
    this.authentication = authentication;
    this.exceptionXMLSerializer = exceptionXMLSerializer;
    this.blockedRequestHandler = blockedRequestHandler;

    this.contentProducerFactory = XMLContentProducerFactory.newInstance();
    this.routingTable = new RequestRoutingTable();

    buildRoutingTable(requestHandler);
  }

  private void buildRoutingTable(WebserviceRequestHandler handler) {
    // getMethods returns only public methods, including inherited ones, so routes on non-public
    // methods are not registered.
    Method[] methods = handler.getClass().getMethods();
    for (Method handlerMethod : methods) {
      // Both the Routes container and a single Route are accepted; each Route becomes its own
      // table entry that points to the same method.
      for (Annotation annotation : handlerMethod.getDeclaredAnnotations()) {
        if (annotation.annotationType() == Routes.class) {
          Routes routes = (Routes)annotation;
          for (Route route : routes.value()) {
            processRoute(handler, route, handlerMethod);
          }
        } else if (annotation.annotationType() == Route.class) {
          Route route = (Route)annotation;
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

    // Relative method routes are joined to the class-level route: class route "/service" and
    // method route "config" give "/service/config", while a method route "/status" stays
    // unchanged.
    if (classRoute != null && !routePath.startsWith("/")) {
      routePath = classRoute.route() + "/" + routePath;
    }

    checkRequestHandlerSignature(execution);

    // The path is converted by the handler's getRouteFromPattern before it is stored, and the
    // route's own pattern string is passed alongside it.
    routingTable.addRoute(handler.getRouteFromPattern(routePath), handler, execution, requestMethod, pattern);
  }

  private void checkRequestHandlerSignature(Method requestHandler) {
    Class<?>[] arguments = requestHandler.getParameterTypes();

    if (arguments.length != 2) {
      throw new RuntimeException("Illegal request handler: Wrong number of arguments");
    } else if (arguments[0] != WebserviceRequest.class) {
      throw new RuntimeException("Illegal request handler: Wrong argument type");
    } else if (arguments[1] != WebserviceResponse.class) {
      throw new RuntimeException("Illegal request handler: Wrong argument type");
    }
  }

  /**
   * Used by BasicHttpRequestHandlerResolver to decide whether this handler serves a URI.
   */
  public boolean lookup(URI uri) {
    return routingTable.lookup(uri);
  }

  @Override
  public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
    try {
      // A malformed request URI throws URISyntaxException, which the outer catch turns into a 500
      // response.
      URI requestUri = new URI(request.getRequestLine().getUri());
      String requestMethod = request.getRequestLine().getMethod();
      logger.info("Handling %s request %s", requestMethod, requestUri);
      if (requestUri.toString().contains("/service/config/thinApMode.xml")) {
        logger.info("thinAP");
      } else if (requestUri.toString().contains("/service/config/all.xml")) {
        logger.info("all");
      }

      // Check authorization
      UserId user = authentication.authorize(request);
      if (user.isAuthorized()) {
        // A null entry means no route matched the URI and method, and the request is answered with
        // 400 further down.
        RequestRoutingTable.RoutingEntry routingEntry = routingTable.getRoutingEntry(requestUri, requestMethod);

        HttpEntity body = getRequestBody(request);
        // The HttpCore context stores the connection under "http.connection"; its remote address
        // is passed on to the webservice request.
        HttpInetConnection connection = (HttpInetConnection)context.getAttribute("http.connection");
        InetAddress remoteHost = connection.getRemoteAddress();
        boolean gzipEncodingAccepted = isGzipEncodingAccpeted(request);

        WebserviceResponse webserviceResponse = new WebserviceResponse(this, response);

        if (routingEntry != null) {
          // The prefix is removed from the raw request URI before the handler sees it: prefix
          // "/api" turns "/api/users" into "/users". replaceFirst reads the prefix as a regular
          // expression.
          if (routingEntry.hasPrefix()) {
            requestUri = new URI(request.getRequestLine().getUri().replaceFirst(routingEntry.getPrefix(), ""));
          }
          WebserviceRequest webserviceRequest = new WebserviceRequest(requestUri, remoteHost, gzipEncodingAccepted, user,
                  body);

          WebserviceRequestHandler handler = routingEntry.getHandler();
          Method execution = routingEntry.getExecution();

          // The block check sees the URI with the prefix already removed. The method name is
          // upper-cased and converted with the enum's valueOf, and a name with no matching
          // constant throws, which the outer catch answers with 500.
          if (isRequestBlocked(HttpRequestMethod.valueOf(requestMethod.toUpperCase()), requestUri)) {
            logger.warn("Request %s is blocked", routingEntry.getPrefix());
            respondPlainText(response, getBlockedResponseMessage(), 405);
            return;
          }

          // Check permission
          if (checkPermission(execution, user.getRole())) {
            logger.info("Invoking %s.%s", handler.getClass().getSimpleName(), execution.getName());
            // Invoke the handler method reflectively
            try {
              execution.invoke(handler, webserviceRequest, webserviceResponse);
            } catch (InvocationTargetException exc) {
              Throwable cause = exc.getCause();
              if (cause instanceof IllegalArgumentException) {
                logger.warn("Illegal webservice request parameter: " + cause.getMessage());
                respondBadRequest(response);
              } else {
                logger.logException(cause);
                respondInternalServerError(response, cause);
              }
            }
          } else {
            logger.info("Missing permissions for %s to run %s.%s", user.getUsername(), handler.getClass().getSimpleName(), execution
                    .getName());
            respondUnauthorized(response);
          }
        } else {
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

  private String getBlockedResponseMessage() throws URISyntaxException {
    return blockedRequestHandler != null ? blockedRequestHandler.getResponseMessage() : "";
  }

  private boolean isRequestBlocked(HttpRequestMethod method, URI requestUri) throws URISyntaxException {
    return blockedRequestHandler != null ? blockedRequestHandler.isBlocked(method, requestUri) : false;
  }

  /**
   * Requests that carry no entity, such as a GET, give a null body.
   */
  private HttpEntity getRequestBody(HttpRequest request) {
    if (request instanceof HttpEntityEnclosingRequest) {
      return ((HttpEntityEnclosingRequest)request).getEntity();
    } else {
      return null;
    }
  }

  /**
   * True only when some comma-separated entry of the first Accept-Encoding header trims to exactly
   * "gzip"; "deflate, gzip" matches.
   */
  private boolean isGzipEncodingAccpeted(HttpRequest request) {
    Header acceptedEncodingHeader = request.getFirstHeader("Accept-Encoding");

    if (acceptedEncodingHeader != null) {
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
   * A method without Restrict is open to every authorized user. With Restrict, the role's access
   * level must be at least the required level: level 1 against a required 2 is denied, and 2
   * against 2 is allowed.
   */
  private boolean checkPermission(Method execution, Role role) {
    Restrict restriction = execution.getAnnotation(Restrict.class);
    if (restriction != null) {
      return role.getAccessLevel() >= restriction.value().getAccessLevel();
    } else {
      return true;
    }
  }

  protected final void respondMessage(HttpResponse response, String message) throws SerializeException {
    respondMessage(response, message, 200);
  }

  /**
   * The same status code is written into the XML message and set on the response.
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
    respondMessage(response, "Bad request", 400);
  }

  protected final void respondFileNotFound(HttpResponse response) throws SerializeException {
    respondFileNotFound(response, "File not found");
  }

  protected final void respondFileNotFound(HttpResponse response, String message) throws SerializeException {
    respondMessage(response, message, 404);
  }

  /**
   * The status is set before serializing so that a 500 remains even if building the XML body
   * fails; in that case a plain-text fallback body is used.
   */
  protected final void respondInternalServerError(HttpResponse response, Throwable cause) {
    response.setStatusCode(500);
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
      } catch (UnsupportedEncodingException ignore) {
      }
      logger.error("Exception during internal server error response: %s", exc.getMessage());
      logger.logExceptionIfDebugEnabled(exc);
    }
  }

  protected final void respondUnauthorized(HttpResponse response) {
    authentication.responseUnauthorized(response);
  }

  protected final void respondDocument(HttpResponse response, Document document, HttpContentType contentType,
          boolean gzipEncodingAccepted) throws SerializeException {
    ContentProducer contentProducer = contentProducerFactory.createContentProducer(document, styleSheet);
    respondContentProducer(response, contentProducer, contentType, gzipEncodingAccepted);
  }

  protected final void respondContentProducer(HttpResponse response, ContentProducer contentProducer, HttpContentType contentType,
          boolean gzipEncodingAccepted) {

    // With gzip accepted, the Content-Encoding header is set and the producer is wrapped, so the
    // entity streams compressed bytes.
    if (gzipEncodingAccepted) {
      response.setHeader("Content-Encoding", "gzip");
      contentProducer = new GZIPContentProducer(contentProducer);
    }

    EntityTemplate body = new EntityTemplate(contentProducer);
    body.setContentType(contentType.getValue());
    // Always answers with status 200; other statuses go through respondMessage or
    // respondPlainText.
    response.setStatusCode(200);
    response.setEntity(body);
  }

  protected final void respondPlainText(HttpResponse response, String text, int statusCode) {
    try {
      StringEntity body = new StringEntity(text);
      body.setContentType(HttpContentType.PLAIN.getValue());
      response.setStatusCode(statusCode);
      response.setEntity(body);
    } catch (UnsupportedEncodingException exc) {
      respondInternalServerError(response, exc);
    }
  }


  protected final void respondPlainText(HttpResponse response, String text) {
    respondPlainText(response, text, 200);
  }

  protected final void redirect(HttpResponse response, String targetUri) {
    response.addHeader("location", targetUri);
    // Answers 307 with the target in the location header; the reason phrase of the status line is
    // set to the target URI as well.
    response.setStatusLine(HttpVersion.HTTP_1_1, 307, targetUri);
  }

  /**
   * Adds a path prefix to the routing table; it has no effect on routes already resolved for a
   * request in progress.
   */
  public void addPathPrefix(String prefix) {
    routingTable.addPathPrefix(prefix);
  }
}
