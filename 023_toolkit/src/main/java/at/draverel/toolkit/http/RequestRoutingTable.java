/*
 * Maps URI path regexes to a handler object, a reflective Method and an HTTP method. lookup checks
 * whether any route matches the path whatever the method; getRoutingEntry needs both path and
 * method to match. Keys are Patterns, which use identity equality, so adding the same route twice
 * stores two entries; HashMap iteration order is unspecified, so with overlapping patterns either
 * entry may win.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestRoutingTable {

    static ESLLogger logger = ESLLogger.getLogger(RequestRoutingTable.class);
    private Map<Pattern, RoutingEntry> routingTable;

    public static class RoutingEntry {

        private final WebserviceRequestHandler handler;
        private final HttpRequestMethod requestMethod;
        private final Method requestHandler;

        public RoutingEntry(WebserviceRequestHandler handler, Method execution, HttpRequestMethod requestMethod) {
            this.handler = handler;
            this.requestMethod = requestMethod;
            this.requestHandler = execution;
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
    }

    public RequestRoutingTable() {
        routingTable = new HashMap<Pattern, RoutingEntry>();
    }

    public void addRoute(String route, WebserviceRequestHandler handler, Method execution, HttpRequestMethod requestMethod, String keyPattern) {
        if (keyPattern != null && !keyPattern.isEmpty()) {
            Pattern pattern = Pattern.compile(keyPattern);

            // The ":key" placeholder is replaced by keyPattern, e.g. "/users/:key" with "\\d+"
            // becomes "/users/\\d+", matching "/users/42" but not "/users/ab". Compiling first
            // means an invalid keyPattern throws before anything is stored.
            route = route.replace(":key", pattern.pattern());
        }

        logger.info("Routing %s %s to %s.%s", requestMethod, route, handler.getClass().getSimpleName(), execution.getName());

        // Routes are tested with matches(), so a pattern must cover the whole path, not a prefix.
        routingTable.put(Pattern.compile(route), new RoutingEntry(handler, execution, requestMethod));
    }

    public boolean lookup(URI uri) {
        for (Pattern pattern : routingTable.keySet()) {
            Matcher matcher = pattern.matcher(uri.getPath());
            if (matcher.matches()) {
                return true;
            }
        }

        return false;
    }

    public RoutingEntry getRoutingEntry(URI uri, String requestMethod) {
        for (Map.Entry<Pattern, RoutingEntry> entry : routingTable.entrySet()) {
            Pattern pattern = entry.getKey();
            RoutingEntry routingEntry = entry.getValue();
            Matcher matcher = pattern.matcher(uri.getPath());
            // The method is compared with the enum's toString, e.g. "GET", and the comparison is
            // case-sensitive.
            if (matcher.matches() && requestMethod.equals(routingEntry.getRequestMethod().toString())) {
                return routingEntry;
            }
        }

        // Null when no route matches both path and method.
        return null;
    }
}
