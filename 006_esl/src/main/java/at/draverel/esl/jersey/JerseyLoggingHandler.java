/*
 * Acts as both a request and a response filter. The request pass logs the call and stores the
 * start time in the request properties. The response pass reads that time back, gathers the
 * caller, status and error text, and stores one history record per request. The two passes share
 * state only through that request property, so the response pass must see the same request object.
 */
package at.draverel.esl.jersey;

import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.RequestHistoryDataset;
import at.draverel.esl.persistence.record.RequestHistoryRecord;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

import org.glassfish.grizzly.http.server.Request;
import org.joda.time.DateTime;

/**
 * Logs each API request and keeps it, with its response status and processing time, in the
 * request history.
 */
public class JerseyLoggingHandler implements ContainerRequestFilter, ContainerResponseFilter {

	static ESLLogger logger = ESLLogger.getLogger(JerseyLoggingHandler.class);

	/**
	 * This is the key of the start time in the request properties, qualified by the class name so
	 * it does not collide with properties of other filters.
	 */
	private static final String START_TIME_PROPERTY = JerseyLoggingHandler.class.getName() + ".startTime";

	private final RequestHistoryDataset requestHistoryDataset;
	/**
	 * This id counter lives in memory only and starts over at 1 for each new instance.
	 */
	private final AtomicLong nextId = new AtomicLong();

	@Context
	private ThreadLocal<Request> httpRequest;

	public JerseyLoggingHandler(RequestHistoryDataset requestHistoryDataset) {
		this.requestHistoryDataset = requestHistoryDataset;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		logger.info("Handling %s request %s", request.getMethod(), request.getRequestUri());
		request.getProperties().put(START_TIME_PROPERTY, System.currentTimeMillis());
		return request;
	}

	@Override
	public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
		Long startTime = (Long) request.getProperties().get(START_TIME_PROPERTY);
		// Without a start time, for example when the request pass did not run, the elapsed time is
		// 0; a start at 1000 ms and a finish at 1250 ms give 250.
		long elapsedTime = startTime != null ? System.currentTimeMillis() - startTime : 0;

		SecurityContext securityContext = request.getSecurityContext();
		String principal = null;
		String authScheme = null;
		if (securityContext != null && securityContext.getUserPrincipal() != null) {
			principal = securityContext.getUserPrincipal().getName();
			authScheme = securityContext.getAuthenticationScheme();
		}
		// The body is kept as error message only for a status of 400 or above with a String body;
		// any other entity gives null.
		String errorMessage = response.getStatus() >= 400 && response.getEntity() instanceof String ? (String) response.getEntity() : null;

		RequestHistoryRecord record = new RequestHistoryRecord(nextId.incrementAndGet(), DateTime.now(), request.getMethod(),
				request.getRequestUri().toString(), httpRequest != null ? httpRequest.get().getRemoteAddr() : null,
				request.getHeaderValue("User-Agent"), elapsedTime, response.getStatus(), principal, authScheme, errorMessage);
		logger.debug("%s %s answered %d in %d ms", request.getMethod(), request.getRequestUri(), response.getStatus(), elapsedTime);
		// The record is stored as the system user, outside any transaction, one record per call.
		requestHistoryDataset.store(Collections.singleton(record), UserId.SYSTEM, NoTransaction.get());
		return response;
	}
}
