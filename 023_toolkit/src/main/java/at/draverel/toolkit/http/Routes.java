package at.draverel.toolkit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * This annotation can be used if more then one route is needed. Can be used as an holder.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Routes {
	// Holds several Route annotations so one method can serve more than one route.
	Route[] value();
}
