/*
 * Sends HTTP requests to one fixed host through Apache HttpClient, attaching basic-auth
 * credentials up front instead of waiting for a challenge. The constructor builds the scheme
 * registry, protocol params and credentials provider once, and every call shares them. Each public
 * executeRequest overload and the async variant end in the private executeRequest. That method
 * builds a fresh client over its own single-connection manager and shuts the manager down
 * afterwards. Registered RequestListeners are told when a request is created, then when it
 * finished, failed or was aborted, and failures and aborts also reach the caller's
 * RequestFailedHandler.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequestAbortable;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * HttpServiceClient.
 * <p/>
 * HTTP Client does a preemptive basic authentication.
 */
public class HttpServiceClient {

    static ESLLogger logger = ESLLogger.getLogger(HttpServiceClient.class);

    /**
     * Connect timeout in milliseconds (30 s), applied to params in the constructor.
     */
    private static final int CONNECTION_TIMEOUT = 30000;

    /**
     * Socket read timeout in milliseconds (120 s): a response that stalls longer than this between
     * packets fails the request.
     */
    private static final int SOCKET_TIMEOUT = 120000;

    /**
     * Copy-on-write so the notify loops can iterate while other threads add or remove listeners;
     * adding the same listener twice keeps one entry.
     */
    private final Set<RequestListener> listeners = new CopyOnWriteArraySet<RequestListener>();

    /**
     * Runs async request tasks; a cached pool starts a thread for each task that finds no idle one
     * and reuses idle threads.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Maps "http" to port 80 with plain sockets and "https" to port 443 with the TLS factory; each
     * per-request connection manager resolves httpHost's scheme here.
     */
    private final SchemeRegistry supportedSchemes;

    private final BasicHttpParams params;

    /**
     * Shared by every per-request client, so credentials set through setCredentials after
     * construction apply to all later requests.
     */
    private final CredentialsProvider credentialsProvider;

    /**
     * Every request is executed against this host, port and scheme.
     */
    private final HttpHost httpHost;


    /**
     * @param host HTTP service host
     * @param port HTTP service port
     * @param ssl  use an SSL connection
     * @throws InitializationException could not initialize {@link HttpServiceClient}
     */
    public HttpServiceClient(String host, int port, boolean ssl) throws InitializationException {
        // Any failure while building the TLS context or params surfaces as
        // InitializationException.
        try {
            // The ssl flag only picks the scheme name, e.g. ssl=true gives "https", which the
            // registry below resolves to the TLS socket factory.
            httpHost = new HttpHost(host, port, ssl ? "https" : "http");

            // This trust manager decides which server certificates the TLS context accepts.
            X509TrustManager certificateTrustManager = new CustomTrustManager();

            logger.info("Imported %d accepted issuers", certificateTrustManager.getAcceptedIssuers().length);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; null randomness means the
            // default SecureRandom is used.
            sslContext.init(null, new TrustManager[]{certificateTrustManager}, null);
            // After the handshake, the server's hostname is checked against its certificate using
            // the browser-compatible rules.
            SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            supportedSchemes = new SchemeRegistry();
            supportedSchemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            supportedSchemes.register(new Scheme("https", 443, socketFactory));

            params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // With a request body, the client first sends only the headers with "Expect:
            // 100-continue" and waits for the server's go-ahead, so a rejection can arrive before
            // the body is sent.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

            credentialsProvider = new BasicCredentialsProvider();

        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    public String getHost() {
        return httpHost.getHostName();
    }

    public int getPort() {
        return httpHost.getPort();
    }

    /**
     * Set basic authentication credentials for the HTTP client.
     *
     * @param username username
     * @param password password
     */
    public void setCredentials(String username, String password) {
        // The scope is this host and port only, so the credentials are offered to no other target;
        // a later call replaces the earlier credentials for the same scope.
        AuthScope authScope = new AuthScope(httpHost.getHostName(), httpHost.getPort());
        Credentials credentials = new UsernamePasswordCredentials(username, password);
        credentialsProvider.setCredentials(authScope, credentials);
    }

    /**
     * Execute HTTP request synchronously.
     *
     * @param request               HTTP request
     * @param responseHandlerWrapper wrapped response handler to transform the HTTP response
     * @param <T>                   result type
     * @return transformed HTTP response
     * @throws WebserviceException request failed
     */
    public <T> T executeRequest(HttpRequestBase request, ResponseHandlerWrapper<T> responseHandlerWrapper) throws WebserviceException {
        // Passes asynchron=false, so listeners are told of a failure without the exception object;
        // the caller gets it thrown instead.
        return executeRequest(request, responseHandlerWrapper, new IgnoreRequestFailedHandler(), false);
    }

    /**
     * Execute HTTP request synchronously.
     *
     * @param request         HTTP request
     * @param responseHandler response handler to transform the HTTP response
     * @param <T>             result type
     * @return transformed HTTP response
     * @throws WebserviceException request failed
     */
    public <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws WebserviceException {
        // Failures and aborts reach only the listeners and the thrown exception, since the default
        // handler does nothing.
        return executeRequest(request, responseHandler, new IgnoreRequestFailedHandler(), false);
    }

    /**
     * Execute HTTP request synchronously with a callback handler to process specific request states (failed or aborted).
     *
     * @param request             HTTP request
     * @param responseHandler     response handler to transform the HTTP response
     * @param requestFailedHandler
     * @param <T>                 result type
     * @return transformed HTTP response
     * @throws WebserviceException request failed
     */
    public <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler, RequestFailedHandler requestFailedHandler) throws WebserviceException {
        return executeRequest(request, responseHandler, requestFailedHandler, false);
    }

    /**
     * Execute HTTP request asynchronously. Call {@link java.util.concurrent.FutureTask#get()} to wait for the
     * {@link ResponseHandler} result.
     *
     * @param request         HTTP request
     * @param responseHandler response handler to transform the HTTP response
     * @param <T>             result type
     * @return HTTP request status
     */
    public <T> Abortable executeRequestAsync(final HttpRequestBase request, final ResponseHandler<T> responseHandler) {
        return executeRequestAsync(request, responseHandler, new IgnoreRequestFailedHandler());
    }

    /**
     * Execute HTTP request asynchronously with a callback handler to process specific request states (failed or aborted).
     * Call {@link java.util.concurrent.FutureTask#get()} to wait for the {@link ResponseHandler}
     * result.
     *
     * @param request             HTTP request
     * @param responseHandler     response handler to transform the HTTP response
     * @param requestFailedHandler
     * @param <T>                 result type
     * @return HTTP request status
     */
    public <T> Abortable executeRequestAsync(final HttpRequestBase request, final ResponseHandler<T> responseHandler,
                                             final RequestFailedHandler requestFailedHandler) {
        // The callable runs the same synchronous path with asynchron=true; its
        // WebserviceException, including RequestAbortedException, surfaces from FutureTask.get
        // wrapped in an ExecutionException.
        final FutureTask<T> requestTask = new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() throws WebserviceException {
                try {
                    return executeRequest(request, responseHandler, requestFailedHandler, true);
                } catch (RequestAbortedException exc) {
                    throw exc;
                } catch (WebserviceException exc) {
                    throw exc;
                }
            }
        });

        // Submitted at once; this method returns without waiting for the request.
        executor.execute(requestTask);

        // The returned handle holds both the task and the request.
        return new RequestAbortable(requestTask, request);
    }

    public void close() {
        logger.info("Closing open connections");
    }

    public void addRequestListener(RequestListener listener) {
        listeners.add(listener);
    }

    public void removeRequestListener(RequestListener listener) {
        listeners.remove(listener);
    }

    private <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler, RequestFailedHandler requestFailedHandler,
                                 boolean asynchron) throws WebserviceException {

        // The wrapper is the handler HttpClient actually calls with the response.
        ResponseHandlerWrapper<T> responseHandlerWrapper = new ResponseHandlerWrapper<T>(responseHandler);

        return executeRequest(request, responseHandlerWrapper, requestFailedHandler, asynchron);
    }

    private <T> T executeRequest(HttpRequestBase request, ResponseHandlerWrapper<T> responseHandlerWrapper,
                                 RequestFailedHandler requestFailedHandler, boolean asynchron) throws WebserviceException {
        logger.info("Executing request %s %s", request.getMethod(), request.getRequestLine().getUri());

        // Listeners hear about creation before any connection attempt, so they also see requests
        // that later fail to connect.
        notifyRequestCreated(request);

        // A new single-connection manager for each call means each request opens its own
        // connection; the finally block shuts it down on success and failure alike.
        ClientConnectionManager connectionManager = new SingleClientConnManager(supportedSchemes);

        try {
            // The client is rebuilt per call but shares the params and credentials provider set up
            // in the constructor.
            DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);
            httpClient.setCredentialsProvider(credentialsProvider);

            // preemptive basic authentication
            AuthCache authCache = new BasicAuthCache();
            // Putting a BasicScheme for httpHost into the AuthCache of this call's context makes
            // HttpClient send the Authorization header on the first request instead of waiting for
            // a 401 challenge.
            BasicScheme basicScheme = new BasicScheme();
            authCache.put(httpHost, basicScheme);
            BasicHttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.AUTH_CACHE, authCache);

            // The target is always httpHost; the wrapper turns the response into the result of
            // type T.
            T result = httpClient.execute(httpHost, request, responseHandlerWrapper, httpContext);

            // Fired only after the wrapper has produced the result, so a handler exception leads
            // to a failure notification instead.
            notifyRequestFinished(request);

            return result;

        } catch (HttpHostConnectException exc) {
            // The message is built from the upper-cased scheme name, e.g. host "svc" on port 8443
            // with ssl gives "Could not connect to HTTPS service at svc:8443".
            WebserviceException connectException =
                    new WebserviceException("Could not connect to %s service at %s:%d", httpHost.getSchemeName().toUpperCase(),
                            httpHost.getHostName(), httpHost.getPort());

            // Each failure branch follows the same order: listeners first, then the caller's
            // handler, then the throw.
            notifyRequestFailed(request, asynchron, connectException);
            requestFailedHandler.requestFailed();

            throw connectException;
        } catch (SSLPeerUnverifiedException exc) {
            // The TLS handshake finished without a server certificate the trust manager accepted.
            WebserviceException certificateException =
                    new WebserviceException("Could not verify server certificate for %s", httpHost.getHostName());

            notifyRequestFailed(request, asynchron, certificateException);
            requestFailedHandler.requestFailed();

            throw certificateException;
        } catch (ClientProtocolException exc) {
            // When the response handler threw a WebserviceException that HttpClient wrapped, the
            // original is rethrown unwrapped, so callers see the handler's own exception.
            if(exc.getCause() != null && exc.getCause() instanceof WebserviceException) {
                notifyRequestFailed(request, asynchron, (WebserviceException)exc.getCause());
                requestFailedHandler.requestFailed();

                throw (WebserviceException) exc.getCause();
            } else {
                // Any other protocol error, such as an invalid response, is wrapped as-is.
                WebserviceException protocolException = new WebserviceException(exc);

                notifyRequestFailed(request, asynchron, protocolException);
                requestFailedHandler.requestFailed();

                throw protocolException;
            }
        }
        catch (Exception exc) {
            // If the request was aborted, the I/O error caused by the abort is reported as an
            // abort, not a failure, and surfaces as RequestAbortedException, a WebserviceException
            // subtype that callers can check for.
            if (request.isAborted()) {
                logger.info("Aborted request %s %s", request.getMethod(), request.getRequestLine().getUri());

                notifyRequestAborted(request);
                requestFailedHandler.requestAborted();

                throw new RequestAbortedException();
            }

            // The stack trace is logged only at debug level; the wrapped exception below carries
            // the cause.
            logger.logExceptionIfDebugEnabled(exc);

            notifyRequestFailed(request, asynchron, exc);
            requestFailedHandler.requestFailed();

            throw new WebserviceException(exc);
        } finally {
            connectionManager.shutdown();
        }
    }

    private void notifyRequestCreated(HttpRequestBase request) {
        for (RequestListener listener : listeners) {
            listener.requestCreated(request);
        }
    }

    private void notifyRequestFinished(HttpRequestBase request) {
        for (RequestListener listener : listeners) {
            listener.requestFinished(request);
        }
    }

    /**
     * The sync path passes false, so listeners get the one-argument form; the async path passes
     * true, so listeners also get the exception.
     */
    private void notifyRequestFailed(HttpRequestBase request, boolean reportException, Throwable exc) {
        for (RequestListener listener : listeners) {
            if (reportException)
                listener.requestFailed(request, exc);
            else
                listener.requestFailed(request);
        }
    }

    private void notifyRequestAborted(HttpRequestBase request) {
        for (RequestListener listener : listeners) {
            listener.requestAborted(request);
        }
    }
}
