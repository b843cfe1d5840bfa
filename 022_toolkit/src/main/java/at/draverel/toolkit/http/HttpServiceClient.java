/*
 * Client bound to one host, port and scheme that runs HTTP requests through a pooled Apache
 * HttpClient, either on the caller's thread or on a single background worker. Each request is set
 * to HTTP/1.1 and given the configured params and optional path prefix. Listeners are then told it
 * was created and later that it finished, failed or was aborted. A built-in pending-request cache
 * is always registered as a listener, which lets close abort requests in flight. Failures reach
 * the RequestFailedHandler and are thrown as WebserviceException, or as RequestAbortedException
 * for aborts.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequestAbortable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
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
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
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
import org.apache.http.impl.client.DefaultUserTokenHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpServiceClient {
	static ESLLogger logger = ESLLogger.getLogger(HttpServiceClient.class);

	private static final int CONNECTION_TIMEOUT = 30000; // 30 sec
	private static final int SOCKET_TIMEOUT = 120000; // 120 sec
	private static final boolean DEFAULT_GZIP_ENCODING_ENABLED = true;
	private static final String THREAD_PREFIX = "http-client-pool-";
	
	/**
	 * The copy-on-write set lets listeners be added or removed while a notify loop is iterating,
	 * and a listener added twice is notified only once.
	 */
	private final Set<RequestListener> listeners = new CopyOnWriteArraySet<RequestListener>();
	/**
	 * Runs at most one worker thread, created on demand and ended after 10 idle seconds. Up to 32
	 * async requests wait behind it, and when the queue is full the oldest waiting task is dropped
	 * without running to make room for the new one.
	 */
	private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(32), new HttpWorkerThreadFactory(THREAD_PREFIX, 1),
            new ThreadPoolExecutor.DiscardOldestPolicy());
	
	private final CredentialsProvider credentialsProvider;
	private final HttpHost httpHost;
	private final CloseableHttpClient httpClient;
	private final String pathPrefix;
	/**
	 * Shared with both interceptors and read on every exchange, so setGzipEncoding affects later
	 * requests from any thread without rebuilding the client.
	 */
	private final AtomicBoolean gzipEncodingEnabled;
	private final PendingHttpRequestsCache pendingRequestCache;
	private final Map<String, Object> httpClientParams;
	/**
	 * Holds a BASIC scheme for httpHost, so once credentials are set they are sent preemptively
	 * instead of after a 401 challenge.
	 */
	private final AuthCache authCache;
	
	/**
	 * Takes no path prefix and always enables gzip, but passes the given charset on to the BASIC
	 * scheme.
	 */
	public HttpServiceClient(String hostname, int port, boolean isSSL, HttpServiceClientConfiguration configuration, Charset credentialsCharset) throws InitializationException {
		this(hostname, port, isSSL, null, configuration.getHttpClientParams(), configuration.getTrustManager(), configuration.getKeyManagers(),
				configuration.isHostnameVerfication(), credentialsCharset, true);
	}
	
	public HttpServiceClient(String hostname, int port, boolean isSSL, HttpServiceClientConfiguration configuration) throws InitializationException {
		this(hostname, port, isSSL, null, configuration, true);
	}

	/**
	 * Creates a new client with the default configuration
	 * @param hostname
	 * @param port
	 * @param isSSL
	 * @throws InitializationException
	 */
	public HttpServiceClient(String hostname, int port, boolean isSSL) throws InitializationException {
		this(hostname, port, isSSL, null, HttpServiceClientConfiguration.createDefaultConfiguration(), true);
	}
	
	public HttpServiceClient(String hostname, int port, boolean isSSL, String pathPrefix) throws InitializationException {
		this(hostname, port, isSSL, pathPrefix, HttpServiceClientConfiguration.createDefaultConfiguration(), true);
	}
	
	/**
	 * Passes a null credentials charset, so BASIC authentication uses the scheme's own default
	 * charset.
	 */
	public HttpServiceClient(String hostname, int port, boolean isSSL, String pathPrefix, HttpServiceClientConfiguration configuration, boolean gzipEncoding) throws InitializationException {
		this(hostname, port, isSSL, pathPrefix, configuration.getHttpClientParams(), configuration.getTrustManager(), configuration.getKeyManagers(),
				configuration.isHostnameVerfication(), null, gzipEncoding);
	}

	private HttpServiceClient(String hostname, int port, boolean isSSL, String pathPrefix, Map<String, Object> httpClientParams, X509TrustManager trustManager, KeyManager[] keyManagers, boolean hostnameVerification, Charset credentialsCharset, boolean gzipEncoding)
			throws InitializationException {
		try {
			this.httpClientParams = httpClientParams;
			this.pendingRequestCache = new PendingHttpRequestsCache();
			// Registered before any request can run, so every request is tracked from creation;
			// close depends on this cache to find in-flight requests.
			this.addRequestListener(this.pendingRequestCache);
			this.pathPrefix = this.preparePrefix(pathPrefix);
			this.httpHost = new HttpHost(hostname, port, isSSL ? "https" : "http");
			this.gzipEncodingEnabled = new AtomicBoolean(gzipEncoding);
			
			X509TrustManager certificateTrustManager = trustManager;
			if (certificateTrustManager != null)
				logger.info("Imported %d accepted issuers", certificateTrustManager.getAcceptedIssuers().length);
			
			// With both a trust manager and key managers the TLS context presents client keys.
			// With only a trust manager it uses no client keys. Otherwise the JVM default context
			// is used, so key managers supplied without a trust manager are ignored. Plain HTTP
			// leaves the context null.
			SSLContext sslcontext = null;
			if (isSSL) {
				if (trustManager != null && keyManagers != null) {
					sslcontext = SSLContext.getInstance("TLS");
					sslcontext.init(keyManagers, new TrustManager[] { certificateTrustManager }, null);
				} else {
					if (trustManager != null) {
						sslcontext = SSLContext.getInstance("TLS");
						sslcontext.init(null, new TrustManager[] { certificateTrustManager }, null);
					} else {
						// Default TLS certificate checks
						sslcontext = SSLContext.getDefault();
					}
				}
			}

			// Request configuration
			RequestConfig requestConfig = RequestConfig.custom()
													   .setSocketTimeout(SOCKET_TIMEOUT)
													   .setConnectTimeout(CONNECTION_TIMEOUT)
													   .setConnectionRequestTimeout(CONNECTION_TIMEOUT)
													   .build();
			
			this.credentialsProvider = new BasicCredentialsProvider();
			// Protocols are limited to TLSv1 through TLSv1.2. When hostnameVerification is false,
			// the server host name is not checked against its certificate.
			SSLConnectionSocketFactory sslCSF = isSSL ? new SSLConnectionSocketFactory(sslcontext, new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"}, null,
	                hostnameVerification ? (HostnameVerifier) new DefaultHostnameVerifier() : new NoopHostnameVerifier()) : null;

			RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.<ConnectionSocketFactory> create()
			        																   .register("http", PlainConnectionSocketFactory.getSocketFactory());
			// Plain http is always registered, while https exists only for SSL clients; a URI with
			// an unregistered scheme cannot get a connection.
			if (isSSL)
				registryBuilder.register("https", sslCSF);
		
			Registry<ConnectionSocketFactory> socketFactoryRegistry = registryBuilder.build();
			PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		
			List<Header> headers = new ArrayList<Header>();
			// Built-in compression handling is disabled so that the two interceptors added here
			// control Accept-Encoding and decompression through the gzip flag. The list of default
			// headers is empty.
			HttpClientBuilder httpClientBuilder = HttpClients.custom()
																		.disableContentCompression()
																		.addInterceptorFirst(this.createRequestInterceptor())
																		.addInterceptorFirst(this.createResponseInterceptor())
																		.setUserTokenHandler(DefaultUserTokenHandler.INSTANCE)
																		.setConnectionManager(connectionManager)
														                   .setDefaultCredentialsProvider(this.credentialsProvider)
														                   .setDefaultRequestConfig(requestConfig)
														                   .setDefaultHeaders(headers);
			if (isSSL)
				httpClientBuilder.setSSLSocketFactory(sslCSF);
			
			this.httpClient = httpClientBuilder.build();
			this.authCache = new BasicAuthCache();
			
			// Generate BASIC scheme object and add it to the local auth cache
			BasicScheme basicAuth = credentialsCharset != null ? new BasicScheme(credentialsCharset) : new BasicScheme();
			// The cache is keyed by httpHost, so preemptive BASIC applies only to this exact host,
			// port and scheme.
			this.authCache.put(this.httpHost, basicAuth);
		} catch (Exception e) {
			// Any setup failure, such as an unavailable TLS algorithm or a key manager error, is
			// rethrown as InitializationException.
			throw new InitializationException(e);
		}		
	}

	/**
	 * Each request gets a new context, but all contexts share the one auth cache; the attribute
	 * name is the key HttpClient reads for that cache.
	 */
	private BasicHttpContext createContext() {
		BasicHttpContext localcontext = new BasicHttpContext();
		localcontext.setAttribute("http.auth.auth-cache", this.authCache);
		
		return localcontext;
	}
	
	/**
	 * The flag is checked when each response arrives, so compressed bodies are decoded only while
	 * gzip is enabled.
	 */
	private HttpResponseInterceptor createResponseInterceptor() {
		return new HttpResponseInterceptor() {
			
			private ResponseContentEncoding responseConentEncoding = new ResponseContentEncoding();
			
            public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                // Apply gzip encoding if enabled
                if (gzipEncodingEnabled.get())
                	this.responseConentEncoding.process(response, context);
            }
		};
	}
	
	/**
	 * Adds Accept-Encoding only while the flag is on, so a server should not compress when it is
	 * off.
	 */
	private HttpRequestInterceptor createRequestInterceptor() {
		return new HttpRequestInterceptor() {
			
			private RequestAcceptEncoding requestAcceptEncoding = new RequestAcceptEncoding();
			
            public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
                // Apply gzip encoding if enabled
                if (gzipEncodingEnabled.get())
                	this.requestAcceptEncoding.process(request, context);
            }
		};
	}
	
	/**
	 * Normalises the prefix to start with one slash and drop one trailing slash. For example,
	 * "api/" becomes "/api" and "/api" stays the same. "/" becomes the empty string, and null
	 * stays null, which means no prefix.
	 */
	private String preparePrefix(String prefix) {
		if (prefix == null)
			return null;
		if (!prefix.startsWith("/"))
			prefix = "/" + prefix;
		if (prefix.endsWith("/"))
			return prefix.substring(0, prefix.length() - 1);
		return prefix;
	}
	
	public String getHost() {
		return httpHost.getHostName();
	}
	
	public int getPort() {
		return httpHost.getPort();
	}
	
	/**
	 * Scoped to this host and port with any realm and scheme; calling it again replaces the
	 * earlier credentials for that scope.
	 */
	public void setCredentials(String username, String password) {
		AuthScope scope = new AuthScope(this.httpHost.getHostName(), this.httpHost.getPort());
	    Credentials credentials = new UsernamePasswordCredentials(username, password);
		this.credentialsProvider.setCredentials(scope, credentials);
	}
	
	/**
	 * Runs synchronously on the caller's thread, and failures are passed to a handler that ignores
	 * them before being thrown.
	 */
	public <T> T executeRequest(HttpRequestBase request, ResponseHandlerWrapper<T> responseHandlerWrapper) throws WebserviceException {
		return this.executeRequest(request, responseHandlerWrapper, new IgnoreRequestFailedHandler(), false);
	}
	
	public <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler) throws WebserviceException {
		return this.executeRequest(request, responseHandler, new IgnoreRequestFailedHandler(), false);
	}
	
	public <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler, final RequestFailedHandler failedHandler) throws WebserviceException {
		return this.executeRequest(request, responseHandler, failedHandler, false);
	}
	
	
	public <T> Abortable executeRequestAsync(final HttpRequestBase request, final ResponseHandler<T> responseHandler) {
		return this.executeRequestAsync(request, responseHandler, new IgnoreRequestFailedHandler());
	}
	
	/**
	 * Runs the request on the single worker thread and returns at once. The returned Abortable
	 * holds both the task and the request, so it can cancel a queued task or abort one already
	 * running. asynchron is true, so listeners receive the failure cause.
	 */
	public <T> Abortable executeRequestAsync(final HttpRequestBase request, final ResponseHandler<T> responseHandler, final RequestFailedHandler failedHandler) {
		FutureTask<T> requestTask = new FutureTask<T>(new Callable<T>() {

			public T call() throws WebserviceException {
				try {
					return executeRequest(request, responseHandler, failedHandler, true);
				} catch (RequestAbortedException e) {
					throw e;
				} catch (WebserviceException e) {
					throw e;
				}
			}
		});
		this.executor.execute(requestTask);
		return new RequestAbortable(requestTask, request);
	}
	
	/**
	 * shutdownNow interrupts the worker and discards queued tasks. Pending requests are then
	 * aborted, so executions blocked on I/O end as RequestAbortedException. Closing the client
	 * releases the connection pool, and the client cannot be used again afterwards.
	 */
	public void close() {
    	logger.info("Closing open connections");
		this.executor.shutdownNow();
		
		Collection<HttpRequestBase> pendingRequest = this.pendingRequestCache.getPendingRequests();
		if (!pendingRequest.isEmpty()) {
			logger.debug("Aborting %d pending requests", pendingRequest.size());
			for (HttpRequestBase httpRequest : pendingRequest) {
				httpRequest.abort();
			}
		}
		
		try {
			this.httpClient.close();
		} catch (IOException e) {
			logger.logExceptionIfDebugEnabled(e);
		}
	}
	
	
	/**************************************************
	 * Listener methods
	 **************************************************/
	
	public void addRequestListener(RequestListener requestListener) {
		this.listeners.add(requestListener);
	}
	
	public void removeRequestListener(RequestListener requestListener) {
		this.listeners.remove(requestListener);
	}
	
	
	/**************************************************
	 * Properties methods
	 **************************************************/
	
	public void setGzipEncoding(boolean enabled) {
		this.gzipEncodingEnabled.set(enabled);
	}
	
	
	/**************************************************
	 * Private methods
	 **************************************************/
	
	private <T> T executeRequest(HttpRequestBase request, ResponseHandler<T> responseHandler, final RequestFailedHandler failedHandler, boolean asynchron) throws WebserviceException {
		try {
			return this.executeRequest(request, new ResponseHandlerWrapper<T>(responseHandler), failedHandler, asynchron);
		} catch (InitializationException e) {
			throw new WebserviceException(e);
		}
	}
	
	private <T> T executeRequest(HttpRequestBase request, ResponseHandlerWrapper<T> responseHandlerWrapper, final RequestFailedHandler failedHandler, boolean asynchron) throws WebserviceException {
		logger.info("Executing request %s %s", request.getMethod(), request.getRequestLine().getUri());
		BasicHttpContext localcontext = this.createContext();
		
		// Use HTTP/1.1
		request.setProtocolVersion(HttpVersion.HTTP_1_1);
		
		// Set client params
		if (this.httpClientParams != null && this.httpClientParams.size() > 0) {
			for (Map.Entry<String, Object> entry : this.httpClientParams.entrySet()) {
				request.getParams().setParameter(entry.getKey(), entry.getValue());
			}
		}
		
		// Set prefix
		if (this.pathPrefix != null)
			request.setURI(URI.create(this.pathPrefix + request.getURI().toString()));
		
		// Notify request created
		this.notifyRequestCreated(request);
		
		try {
			// Execute request
			T t = this.httpClient.execute(this.httpHost, request, responseHandlerWrapper, localcontext);
			
			// Notify request finished
			this.notifyRequestFinished(request);
			return t;
		} catch (HttpHostConnectException e) {
			// The message uses the scheme name in upper case with host and port, giving for
			// example "Could not connect to HTTPS service at host:443".
			WebserviceException webserviceException = new WebserviceException("Could not connect to %s service at %s:%d", this.httpHost.getSchemeName().toUpperCase(), this.httpHost.getHostName(), this.httpHost.getPort());
			this.notifyRequestFailed(request, asynchron, webserviceException);
			failedHandler.requestFailed(webserviceException);
			throw webserviceException;
		} catch (SSLPeerUnverifiedException e) {
			WebserviceException webserviceException = new WebserviceException("Could not verify server certificate for %s", this.httpHost.getHostName());
			this.notifyRequestFailed(request, asynchron, webserviceException);
			failedHandler.requestFailed(webserviceException);
			throw webserviceException;
		} catch (ClientProtocolException e) {
			// A WebserviceException thrown inside the response handler arrives wrapped in a
			// ClientProtocolException. It is unwrapped so listeners and callers see the original,
			// while any other protocol error is wrapped.
			localcontext.clear();
			if (e.getCause() != null && e.getCause() instanceof WebserviceException) {
				this.notifyRequestFailed(request, asynchron, e.getCause());
				WebserviceException webserviceException = (WebserviceException) e.getCause();
				failedHandler.requestFailed(webserviceException);
				throw webserviceException;
			}
			else {
				WebserviceException webserviceException = new WebserviceException(e);
				this.notifyRequestFailed(request, asynchron, webserviceException);
				failedHandler.requestFailed(webserviceException);
				throw webserviceException;
			}
		} catch (Exception e) {
			// Reported as aborted only when the request is marked aborted and the exception did
			// not match an earlier catch. An abort that surfaces as a connect, certificate or
			// protocol exception is therefore reported as a failure.
			if (request.isAborted()) {
				logger.info("Aborted request %s %s", request.getMethod(), request.getRequestLine().getUri());
				this.notifyRequestAborted(request);
				failedHandler.requestAborted();
				throw new RequestAbortedException();
			} else {
				logger.logExceptionIfDebugEnabled(e);
				this.notifyRequestFailed(request, asynchron, e);
				WebserviceException webserviceException = new WebserviceException(e);
				failedHandler.requestFailed(webserviceException);
				throw webserviceException;
			}
		}
	}
	private void notifyRequestCreated(HttpRequestBase request) {
		for (RequestListener requestListener : this.listeners) {
			requestListener.requestCreated(request);
		}
	}
	
	private void notifyRequestFinished(HttpRequestBase request) {
		for (RequestListener requestListener : this.listeners) {
			requestListener.requestFinished(request);
		}
	}
	
	/**
	 * Async callers get the variant that carries the cause, and synchronous callers get the one
	 * without it.
	 */
	private void notifyRequestFailed(HttpRequestBase request, boolean asynchron, Throwable t) {
		for (RequestListener requestListener : this.listeners) {
			if (asynchron)
				requestListener.requestFailed(request, t);
			else
				requestListener.requestFailed(request);
		}
	}
	
	private void notifyRequestAborted(HttpRequestBase request) {
		for (RequestListener requestListener : this.listeners) {
			requestListener.requestAborted(request);
		}
	}
	
}
