/*
 * Hosts the web service handlers by wrapping each WebserviceRequestHandler in a
 * BasicHttpRequestHandler before registering it with the underlying server. The wrappers share a
 * default stylesheet, HTTP Basic authentication, one exception serializer and the blocked-request
 * handler, all fixed at construction. The register overloads differ only in which authentication
 * or stylesheet replaces the default.
 */
package at.draverel.esl.server.http;

import at.draverel.esl.authentication.UserAuthenticator;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Authenticator;
import at.draverel.toolkit.http.Authentication;
import at.draverel.toolkit.http.BasicAuthentication;
import at.draverel.toolkit.http.BasicHttpRequestHandler;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.BlockedRequestHandler;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;

public class ESLServiceHttpServer extends BasicHttpServer {

  private final ExceptionXMLSerializer exceptionXMLSerializer;
  private final Authentication authentication;
  private final String stylesheet;
  private final BlockedRequestHandler blockedRequestHandler;

  public ESLServiceHttpServer(Level1Interface level1, UserDataset userDataset, String stylesheet, BlockedRequestHandler blockedRequestHandler)
      throws DatasetException, InitializationException {
    this.stylesheet = stylesheet;
    this.blockedRequestHandler = blockedRequestHandler;
    // User credentials are checked against the user dataset, using transactions from the level1
    // transaction supplier.
    Authenticator authenticator = new UserAuthenticator(level1.getTransactionSupplier(), userDataset);
    // HTTP Basic authentication with a fixed realm string. It is the default for every handler
    // registered without its own authentication.
    authentication = new BasicAuthentication(authenticator, "ExampleCorp Core Service");
    exceptionXMLSerializer = new ExceptionXMLSerializer();
  }

  public void register(WebserviceRequestHandler handler) {
    // The handler gets the shared stylesheet, authentication, exception serializer and
    // blocked-request handler.
    super.register(new BasicHttpRequestHandler(handler, stylesheet, authentication, exceptionXMLSerializer, blockedRequestHandler));
  }

  /**
   * The parameter shadows the field, so the given authentication applies only to this handler.
   */
  public void register(WebserviceRequestHandler handler, Authentication authentication) {
    super.register(new BasicHttpRequestHandler(handler, stylesheet, authentication, exceptionXMLSerializer, blockedRequestHandler));
  }

  /**
   * The custom stylesheet replaces the default for this handler only. Authentication stays the
   * shared default.
   */
  public void register(WebserviceRequestHandler handler, String customStylesheet) {
    super.register(new BasicHttpRequestHandler(handler, customStylesheet, authentication, exceptionXMLSerializer, blockedRequestHandler));
  }

}
