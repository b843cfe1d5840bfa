package at.draverel.toolkit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * This annotation can be used to place the route of a server-side HTTP request handler.
 * The placed route is used to map an incoming request to the annotated HTTP request handler. 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Route {
	String route();
	// Requests default to GET when no method is given.
	HttpRequestMethod method() default HttpRequestMethod.GET;
	String pattern() default "";
}
