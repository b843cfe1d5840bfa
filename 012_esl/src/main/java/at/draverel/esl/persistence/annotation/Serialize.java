package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime on methods, so serialization settings are read by reflection from getters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Serialize {
	/**
	 * Include sub-objects in xml serialization
	 */
	boolean recursive() default false;
	
	/***
	 * Iterable sub-Objects have to know their class object because 
	 * it is lost in generified collections by Java, defaults to Object 
	 */
	Class<?> collectionType() default Object.class;
	
	/**
	 * Marks the object as archived
	 */
	boolean archive() default false;

}
