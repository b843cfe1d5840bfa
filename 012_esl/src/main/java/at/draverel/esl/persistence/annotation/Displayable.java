package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime and placed on methods, so the display settings can be read by reflection from
 * getters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Displayable {
	
	/**
	 * Name of display column
	 */
	String name() default "";
	
	/**
	 * Column span
	 */
	int width() default 1;
	
	/***
	 * Enable filter for this column
	 */
	boolean filter() default true;
	
	/**
	 * Order of column in form / dialog
	 */
	int order() default 0;
	
	/**
	 * If getter is filled with sub-elements (or attribute-sub element itself) then the element has a circular dependency
	 */
	boolean ignoreOnRecursion() default false;
	
	/**
	 * Do not show the element
	 */
	boolean hide() default false;

}
