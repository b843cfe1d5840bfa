/*
 * Checks RequestRoutingTable.lookup for a literal route and for a route whose :key segment is
 * constrained by a regular expression. Each test registers one GET route backed by an anonymous
 * WebserviceRequestHandler whose getRouteFromPattern returns its input, and then asserts which
 * URIs are found.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

import org.junit.Assert;
import org.junit.Test;

public class RoutingTableTest {

    static {
        // The static block runs once when the class loads, before any test.
        ESLLogger.initLogger(false);
    }

    @Test
    public void lookupStaticRoute() throws URISyntaxException {
        WebserviceRequestHandler requestHandler = new WebserviceRequestHandler() {
            @Override
            public String getRouteFromPattern(String route) {
                return route;
            }
        };
        // The anonymous class declares one method, getRouteFromPattern, so index 0 selects it as
        // the route's method.
        Method execution = requestHandler.getClass().getDeclaredMethods()[0];

        RequestRoutingTable table = new RequestRoutingTable();

        // The null last argument registers the literal route with no key constraint.
        table.addRoute(
                "/service/labels/registered.xml",
                requestHandler,
                execution,
                HttpRequestMethod.GET,
                null);

        Assert.assertTrue( table.lookup(new URI("/service/labels/registered.xml")));
        // A shorter path is not found, so lookup requires the whole registered path.
        Assert.assertFalse(table.lookup(new URI("/service/labels.xml")));
    }

    @Test
    public void lookupPatternRoute() throws URISyntaxException {
        WebserviceRequestHandler requestHandler = new WebserviceRequestHandler() {
            @Override
            public String getRouteFromPattern(String route) {
                return route;
            }
        };
        Method execution = requestHandler.getClass().getDeclaredMethods()[0];

        RequestRoutingTable table = new RequestRoutingTable();

        // The last argument restricts :key to exactly eight hexadecimal digits.
        table.addRoute(
                "/service/labels/:key.xml",
                requestHandler,
                execution,
                HttpRequestMethod.GET,
                "[0-9a-fA-F]{8}");

        // Eight hex digits in upper, lower or mixed case all match.
        Assert.assertTrue(table.lookup(new URI("/service/labels/B20001A6.xml")));
        Assert.assertTrue(table.lookup(new URI("/service/labels/A1000001.xml")));
        Assert.assertTrue(table.lookup(new URI("/service/labels/cafebabe.xml")));
        Assert.assertTrue(table.lookup(new URI("/service/labels/B16B00B5.xml")));

        // Three digits are too few, ABCDEFGH contains the non-hex letters G and H, and the last
        // path has no key segment.
        Assert.assertFalse(table.lookup(new URI("/service/labels/B20.xml")));
        Assert.assertFalse(table.lookup(new URI("/service/labels/ABCDEFGH.xml")));
        Assert.assertFalse(table.lookup(new URI("/service/labels.xml")));
    }
}
