package at.draverel.toolkit.http;

import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequestAbortable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Class must be thread-safe !
 *
 */
public class HttpServiceClient {

    static ESLLogger logger = ESLLogger.getLogger(HttpServiceClient.class);

    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int SOCKET_TIMEOUT = 120000; // 120 sec

    private static final boolean DEFAULT_GZIP_ENCODING_ENABLED = true;

    private final Set<RequestListener> listeners = new CopyOnWriteArraySet<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final CredentialsProvider credentialsProvider;
    private final HttpHost httpHost;
    private final BasicHttpContext httpContext;
    private final CloseableHttpClient httpClient;
    private final String pathPrefix;
    private final AtomicBoolean gzipEncodingEnabled;
    private final Map<String, Object> httpClientParams;


    /**
     * Validates server certificate only with the given trust manager
     *
     * @param host server address or dns name
     * @param port server port
     * @param useSSL true if communication protocol should be SSL/TLS
     * @param configuration configuration for the HTTP Client
     * @param credentialsCharset character for authentication
     * @throws InitializationException  if http client could not be initialized with specified parameters
     */
    public HttpServiceClient(String host, int port, boolean useSSL, HttpServiceClientConfiguration configuration, Charset credentialsCharset)
            throws InitializationException {
        this(host, port, useSSL, null, configuration.getHttpClientParams(), configuration.getTrustManager(),
                configuration.getKeyManagers(),
                configuration.isHostnameVerfication(), credentialsCharset, DEFAULT_GZIP_ENCODING_ENABLED);
    }

    /**
     * Validates server certificate only with the given trust manager
     *
     * @param host server address or dns name
     * @param port server port
     * @param useSSL true if communication protocol should be SSL/TLS
     * @param configuration configuration for the HTTP Client
     * @throws InitializationException  if http client could not be initialized with specified parameters
     */
    public HttpServiceClient(String host, int port, boolean useSSL, HttpServiceClientConfiguration configuration)
            throws InitializationException {
        this(host, port, useSSL, null, configuration, DEFAULT_GZIP_ENCODING_ENABLED);
    }

    /**
     * @param host server address or dns name
     * @param port server port
     * @param useSSL true if communication protocol should be SSL/TLS
     * @throws InitializationException  if http client could not be initialized with specified parameters
     */
    public HttpServiceClient(String host, int port, boolean useSSL)
            throws InitializationException {
        this(host, port, useSSL, null, HttpServiceClientConfiguration.createDefaultConfiguration(), DEFAULT_GZIP_ENCODING_ENABLED);
    }

    /**
     * Creates a HttpSevice Client with a custom path prefix:
     *
     * The prefix is prepended to every request executed with this http client.
     * E.g. URL http://localhost:8080/p/p and Prefix /prefix/ will make requests
     * to http://localhost:8080/prefix/p/p
     *
     * @param host server address or dns name
     * @param port server port
     * @param useSSL true if communication protocol should be SSL/TLS
     * @param pathPrefix prefix prepended to every request path
     * @throws InitializationException  if http client could not be initialized with specified parameters
     */
    public HttpServiceClient(String host, int port, boolean useSSL, String pathPrefix)
            throws InitializationException {
        this(host, port, useSSL, pathPrefix, HttpServiceClientConfiguration.createDefaultConfiguration(), DEFAULT_GZIP_ENCODING_ENABLED);
    }

    /**
     * Creates a HttpSevice Client with a custom path prefix:
     *
     * The prefix is prepended to every request executed with this http client.
     * E.g. URL http://localhost:8080/p/p and Prefix /prefix/ will make requests
     * to http://localhost:8080/prefix/p/p
     *
     * @param host server address or dns name
     * @param port server port
     * @param useSSL true if communication protocol should be SSL/TLS
     * @param pathPrefix prefix prepended to every request path
     * @param configuration configuration for the HTTP Client
     * @param gzipEnabled true if gzip encoding should be enabled
     * @throws InitializationException  if http client could not be initialized with specified parameters
     */
    public HttpServiceClient(String host, int port, boolean useSSL, String pathPrefix, HttpServiceClientConfiguration configuration, boolean gzipEnabled)
            throws InitializationException {
        this(host, port, useSSL, pathPrefix, configuration.getHttpClientParams(),configuration.getTrustManager(),
                configuration.getKeyManagers(),
                configuration.isHostnameVerfication(), null, gzipEnabled);
    }

    private HttpServiceClient(String host, int port, final boolean useSSL, String pathPrefix,
            Map<String, Object> httpClientParams, X509TrustManager trustManager,
            KeyManager[] keyManagers,
            boolean verifyHostname, Charset credentialsCharset, boolean gzipEnabled)
                    throws InitializationException {

        try {
            this.pathPrefix = preparePrefix(pathPrefix);
            this.httpClientParams = httpClientParams;
            httpHost = new HttpHost(host, port, useSSL ? "https" : "http");
            gzipEncodingEnabled = new AtomicBoolean(gzipEnabled);

            final X509TrustManager certificateTrustManager;

            certificateTrustManager = trustManager;

            if (certificateTrustManager != null) {
                logger.info("Imported %d accepted issuers", certificateTrustManager.getAcceptedIssuers().length);
            }


            SSLContext sslContext = null;
            if (useSSL) {
                if(trustManager != null && keyManagers != null) {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(keyManagers, new TrustManager[] { certificateTrustManager }, null);
                } else if (trustManager != null) {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[] { certificateTrustManager }, null);
                } else {
                    sslContext = SSLContext.getDefault();
                }
            }
            RequestConfig config = RequestConfig.custom()
                    .setSocketTimeout(SOCKET_TIMEOUT)
                    .setConnectTimeout(CONNECTION_TIMEOUT)
                    .setConnectionRequestTimeout(CONNECTION_TIMEOUT)
                    .build();
            credentialsProvider = new BasicCredentialsProvider();

            SSLConnectionSocketFactory sslConnectionFactory = null;
            if (useSSL) {
                sslConnectionFactory = new SSLConnectionSocketFactory(sslContext, null, null,
                        verifyHostname ? new DefaultHostnameVerifier() : new NoopHostnameVerifier());
            }

            RegistryBuilder<ConnectionSocketFactory> factoryBuilder = RegistryBuilder
                    .<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory());

            if (useSSL) {
                factoryBuilder = factoryBuilder.register("https", sslConnectionFactory);
            }

            Registry<ConnectionSocketFactory> registry = factoryBuilder .build();

            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);

            List<Header> additionalHeaders = new ArrayList<>();

            HttpClientBuilder clientBuilder = HttpClients.custom()
                    .disableContentCompression()
                    .addInterceptorFirst(createRequestInterceptor())
                    .addInterceptorFirst(createResponseInterceptor())
                    .setConnectionManager(connManager)
                    .setDefaultCredentialsProvider(credentialsProvider)
                    .setDefaultRequestConfig(config)
                    .setDefaultHeaders(additionalHeaders);

            if(useSSL) {
                clientBuilder.setSSLSocketFactory(sslConnectionFactory);
            }
            httpClient = clientBuilder.build();

            BasicAuthCache authCache = new BasicAuthCache();

            BasicScheme basicAuth;
            if (credentialsCharset != null) {
                basicAuth = new BasicScheme(credentialsCharset);
            } else {
                basicAuth = new BasicScheme();
            }

            authCache.put(httpHost, basicAuth);

            httpContext = new BasicHttpContext();
            httpContext.setAttribute(HttpClientContext.AUTH_CACHE, authCache);

        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    private HttpResponseInterceptor createResponseInterceptor() {
        return new HttpResponseInterceptor(){

            HttpResponseInterceptor responseInterceptor = new ResponseContentEncoding();

            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                if(gzipEncodingEnabled.get()) {
                    responseInterceptor.process(response, context);
                }
            }
        };
    }

    private HttpRequestInterceptor createRequestInterceptor() {
        return new HttpRequestInterceptor(){

            HttpRequestInterceptor requestInterceptor = new RequestAcceptEncoding();

            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                if(gzipEncodingEnabled.get()) {
                    requestInterceptor.process(request, context);
                }
            }
        };
    }

    private String preparePrefix(String prefix) {
        if (prefix == null) {
            return null;
        }

        if (!prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }

        if (prefix.endsWith("/")) {
        	return prefix.substring(0, prefix.length() -1);
        }

        return prefix;
    }


    public String getHost() {
        return httpHost.getHostName();
    }

    public int getPort() {
        return httpHost.getPort();
    }

    /**
     * Set credentials for HTTP Request using BASIC_AUTHENTICATION
     *
     * @param username given username
     * @param password given password
     */
    public void setCredentials(String username, String password) {
        AuthScope authScope = new AuthScope(httpHost.getHostName(), httpHost.getPort());
        Credentials credentials = new UsernamePasswordCredentials(username, password);

        credentialsProvider.setCredentials(authScope, credentials);
    }

    /**
     * Executes a given http request and parses the response
     *
     * @param request http request
     * @param responseHandlerWrapper handler for parsing response
     * @return parsed content of the response
     */
    public <T> T executeRequest(final HttpRequestBase request,
            final ResponseHandlerWrapper<T> responseHandlerWrapper) throws WebserviceException {
        return executeRequest(request, responseHandlerWrapper, new IgnoreRequestFailedHandler(), false);
    }

    /**
     * Executes a given http request and parses the response
     *
     * @param request http request
     * @param responseHandler handler for parsing response
     * @return parsed content of the response
     */
    public <T> T executeRequest(final HttpRequestBase request,
            final ResponseHandler<T> responseHandler) throws WebserviceException {
        return executeRequest(request, responseHandler, new IgnoreRequestFailedHandler(), false);
    }

    /**
     * Executes a given http request and parses the response
     *
     * @param request http request
     * @param responseHandler handler for parsing response
     * @param failedHandler handler for error cases
     * @return parsed content of the response
     */
    public <T> T executeRequest(final HttpRequestBase request,
            final ResponseHandler<T> responseHandler,
            final RequestFailedHandler failedHandler) throws WebserviceException {
        return executeRequest(request, responseHandler, failedHandler, false);
    }

    /**
     * Executes a request asynchronously and returns the future to cancel the
     * request
     *
     * @param request http request
     * @param responseHandler handler for parsing response
     * @return future for execution of the given request
     */
    public <T> Abortable executeRequestAsync(final HttpRequestBase request, final ResponseHandler<T> responseHandler) {
        return executeRequestAsync(request, responseHandler, new IgnoreRequestFailedHandler());
    }

    /**
     * Executes a request asynchronously and returns the future to cancel the
     * request
     *
     * @param request http request
     * @param responseHandler handler for parsing response
     * @param failedHandler handler for error cases
     * @return future for execution of the given request
     */
    public <T> Abortable executeRequestAsync(final HttpRequestBase request, final ResponseHandler<T> responseHandler, final RequestFailedHandler failedHandler) {
        FutureTask<T> requestTask = new FutureTask<T>(new Callable<T>() {

            @Override
            public T call() throws WebserviceException {
                try {
                    return executeRequest(request, responseHandler, failedHandler, true);
                } catch (RequestAbortedException exc) {
                    throw exc;
                } catch (WebserviceException exc) {
                    throw exc;
                }
            }
        });
        executor.execute(requestTask);


        return new RequestAbortable(requestTask, request);
    }

    public void close() {
        logger.info("Closing open connections");
        executor.shutdown();
        try {
            httpClient.close();
        } catch (IOException exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * Adds a request listener
     */
    public void addRequestListener(RequestListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a request listener
     */
    public void removeRequestListener(RequestListener listener) {
        listeners.remove(listener);
    }

    public void setGzipEncoding(boolean enabled) {
        gzipEncodingEnabled.set(enabled);
    }

    @SuppressWarnings("unchecked")
    private <T> T executeRequest(final HttpRequestBase request,
            final ResponseHandler<T> responseHandler,
            final RequestFailedHandler failedHandler,
            final boolean asynchron) throws WebserviceException {
        try {
            return executeRequest(request, new ResponseHandlerWrapper<T>(responseHandler), failedHandler, asynchron);
        } catch (InitializationException exc) {
            throw new WebserviceException(exc);
        }
    }

    /**
     * Executes a given http request and parses the response
     *
     * @param request http request
     * @param responseHandlerWrapper handler for parsing response
     * @param failedHandler handler for error cases
     * @param asynchron true if the request is executed asynchronously
     * @return parsed content of the response
     */
    private <T> T executeRequest(final HttpRequestBase request,
            final ResponseHandlerWrapper<T> responseHandlerWrapper,
            final RequestFailedHandler failedHandler,
            final boolean asynchron) throws WebserviceException {
        logger.info("Executing request %s %s", request.getMethod(), request.getRequestLine().getUri());
        request.setProtocolVersion(HttpVersion.HTTP_1_1);

        if (httpClientParams != null && httpClientParams.size() > 0) {
            for (Map.Entry<String, Object> param : httpClientParams.entrySet()) {
                request.getParams().setParameter(param.getKey(), param.getValue());
            }
        }

        if (pathPrefix != null) {
            request.setURI(URI.create(pathPrefix + request.getURI().toString()));
        }

        notifyRequestCreated(request);

        BasicHttpContext requestContext = new BasicHttpContext(httpContext);
        try {
            T responseObject = httpClient.execute(httpHost, request, responseHandlerWrapper, requestContext);
            notifyRequestFinished(request);
            return responseObject;
        } catch (HttpHostConnectException exc) {
            WebserviceException connectExc = new WebserviceException("Could not connect to %s service at %s:%d",
                    httpHost.getSchemeName().toUpperCase(), httpHost.getHostName(), httpHost.getPort());
            notifyRequestFailed(request, asynchron, connectExc);
            failedHandler.requestFailed();
            throw connectExc;
        } catch (SSLPeerUnverifiedException exc) {
            WebserviceException certificateExc = new WebserviceException("Could not verify server certificate for %s", httpHost.getHostName());
            notifyRequestFailed(request, asynchron, certificateExc);
            failedHandler.requestFailed();
            throw certificateExc;
        } catch (ClientProtocolException exc) {
            if (exc.getCause() != null &&
                    exc.getCause() instanceof WebserviceException) {
                notifyRequestFailed(request, asynchron, exc.getCause());
                failedHandler.requestFailed();
                throw (WebserviceException) exc.getCause();
            }

            WebserviceException protocolExc = new WebserviceException(exc);
            notifyRequestFailed(request, asynchron, protocolExc);
            failedHandler.requestFailed();
            throw protocolExc;
        } catch (Exception exc) {
            if (request.isAborted()) {
                logger.info("Aborted request %s %s", request.getMethod(), request.getRequestLine().getUri());
                notifyRequestAborted(request);
                failedHandler.requestAborted();
                throw new RequestAbortedException();
            } else {
                logger.logExceptionIfDebugEnabled(exc);
                notifyRequestFailed(request, asynchron, exc);
                failedHandler.requestFailed();
                throw new WebserviceException(exc);
            }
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

    private void notifyRequestFailed(HttpRequestBase request, boolean reportException, Throwable exc) {
        for (RequestListener listener : listeners) {
            if(reportException) {
                listener.requestFailed(request, exc);
            } else {
                listener.requestFailed(request);
            }
        }
    }

    private void notifyRequestAborted(HttpRequestBase request) {
        for (RequestListener listener : listeners) {
            listener.requestAborted(request);
        }
    }
}
