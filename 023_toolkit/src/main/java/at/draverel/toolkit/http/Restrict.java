package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * This annotation can be used on HTTP route handling methods.
 * It restricts access to the method by the specified user role.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Restrict {
	// Without an explicit value, access is restricted to Role.ADMIN.
	Role value() default Role.ADMIN;
}
