/*
 * Maps compiled path regexes to routing entries that pair a handler object with the reflective
 * method and HTTP method serving it. addRoute compiles each route after splicing in an optional
 * key pattern. lookup tells whether any regex matches a URI path, while getRoutingEntry also
 * requires the request method to match. addPathPrefix rebuilds every existing key with a prefix,
 * so routes added after it carry no prefix.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestRoutingTable {

	static ESLLogger logger = ESLLogger.getLogger(RequestRoutingTable.class);

	public static class RoutingEntry {

		private final WebserviceRequestHandler handler;
		
		private final HttpRequestMethod requestMethod;

		private final Method requestHandler;
		
		private final String prefix;

		public RoutingEntry(WebserviceRequestHandler handler, Method execution,
				HttpRequestMethod requestMethod) {
			this(handler, execution, requestMethod, null);
		}

		public RoutingEntry(WebserviceRequestHandler handler, Method execution,
				HttpRequestMethod requestMethod, String prefix) {
			this.handler = handler;
			this.requestMethod = requestMethod;
			this.requestHandler = execution;
			this.prefix = prefix;
		}

		public WebserviceRequestHandler getHandler() {
			return handler;
		}

		public Method getExecution() {
			return requestHandler;
		}

		public HttpRequestMethod getRequestMethod() {
			return requestMethod;
		}
		
		public String getPrefix() {
			return prefix;
		}
		
		public boolean hasPrefix() {
			return (prefix != null);
		}
	}

	/**
	 * Pattern does not override equals, so adding the same route string twice keeps two entries;
	 * HashMap iteration order is unspecified, so when several patterns match one path the chosen
	 * entry is not fixed.
	 */
	private Map<Pattern, RoutingEntry> routingTable;

	public RequestRoutingTable() {
		this.routingTable = new HashMap<>();
	}

	public void addRoute(String route, WebserviceRequestHandler handler,
			Method execution, HttpRequestMethod requestMethod,
			String keyPattern) {
		// Every ":key" in the route becomes the key regex, e.g. "/users/:key" with "[0-9]+" gives
		// "/users/[0-9]+"; compiling first only validates the key pattern, whose text is returned
		// unchanged.
		if (keyPattern != null && !keyPattern.isEmpty()) {
			route = route.replace(":key",
					Pattern.compile(keyPattern).pattern());
		}
		logger.info("Routing %s %s to %s.%s", requestMethod, route, handler.getClass().getSimpleName(), execution.getName());
		this.routingTable.put(Pattern.compile(route), new RoutingEntry(handler,
				execution, requestMethod));
	}

	public boolean lookup(URI uri) {
		for (Pattern pattern : routingTable.keySet()) {
			// matches() requires the whole path to match, not a substring; the request method
			// plays no part here.
			Matcher matcher = pattern.matcher(uri.getPath());
			if (matcher.matches())
				return true;
		}
		return false;
	}

	public RoutingEntry getRoutingEntry(URI uri, String requestMethod) {
		for (Entry<Pattern, RoutingEntry> entry : routingTable.entrySet()) {
			Pattern pattern = entry.getKey();
			RoutingEntry routingEntry = entry.getValue();
			Matcher matcher = pattern.matcher(uri.getPath());
			// The request method string must equal the string form of the entry's method exactly,
			// including case.
			if (matcher.matches()
					&& requestMethod.equals(routingEntry.getRequestMethod()
							.toString())) {
				return routingEntry;
			}
		}
		// Returned when no pattern matches, or when the only matching patterns belong to other
		// request methods.
		return null;
	}

	public void addPathPrefix(String prefix) {
		Map<Pattern, RoutingEntry> newRoutingTable = new HashMap<>();
		for (Entry<Pattern, RoutingEntry> entry : routingTable.entrySet()) {
			RoutingEntry routingEntry = new RoutingEntry(entry.getValue().getHandler(),
						 entry.getValue().getExecution(), entry.getValue().getRequestMethod(), prefix);
			// The prefix is joined as raw regex text, e.g. "/api" and "/users/[0-9]+" give
			// "/api/users/[0-9]+", so regex characters in the prefix keep their special meaning.
			newRoutingTable.put(Pattern.compile(prefix+entry.getKey().pattern()), routingEntry);
		}
		routingTable = newRoutingTable;
	}
}
