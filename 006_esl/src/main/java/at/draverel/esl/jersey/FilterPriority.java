package at.draverel.esl.jersey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Orders the filters of a {@link JerseyResourceConfig}: filters run by ascending priority, and
 * filters of equal priority in the order they were added. Filters without this annotation have
 * priority 0.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FilterPriority {
	int value();
}
