/*
 * Builds JAX-RS WebApplicationException instances that carry an HTTP status and a plain-text body,
 * and uses them to reject bad request parameters. Each validate method checks one argument and
 * either returns normally or throws a 400 Bad Request with a fixed message. createException only
 * builds the exception around a cause and leaves the throwing to the caller. respondErrorMessage
 * always throws, with a status chosen by the caller.
 */
package at.draverel.esl.custom;

import at.draverel.esl.type.wrapper.task.ESLAnimationTask;
import at.draverel.esl.type.wrapper.task.ESLTaskOrder;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class JerseyValidationUtils {

    /**
     * A null page counts as absent and passes; only negative values are rejected, so page 0 is
     * valid.
     */
    public static void validatePage(Integer page) {
        if (page != null) {
            if (page < 0) {
                throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Negative page number not allowed").build());
            }
        }
    }

    /**
     * Returns instead of throwing, so callers write throw createException(...); the body is the
     * cause's message, which may be null.
     */
    public static WebApplicationException createException(Throwable exc, Response.Status status) {
        return new WebApplicationException(exc, Response.status(status).type("text/plain").entity(exc.getMessage()).build());
    }

    /**
     * Declared void but never returns normally; every call ends in the thrown exception.
     */
    public static void respondErrorMessage(String message, Response.Status status) {
        throw new WebApplicationException(Response.status(status).type("text/plain").entity(message).build());
    }

    /**
     * Delegates with a default message and no format arguments.
     */
    public static void validateNotNull(Object parameter) {
        validateNotNull(parameter, "Parameter not allowed to be null");
    }

    /**
     * The message goes through String.format with args, so a literal percent sign must be written
     * as %%; a null message yields an empty body.
     */
    public static void validateNotNull(Object parameter, String message, Object... args) {
        if (parameter == null) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity(message != null ? String.format(message, args) : "").build());
        }
    }


    /**
     * IDs below 1000 are rejected; 1000 itself passes.
     */
    public static void validateAccessPointId(int accessPointId) {
        if (accessPointId < 1000) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Access Point ID must be >= 1000").build());
        }
    }

    /**
     * Both null and "" are rejected, but a whitespace-only string passes.
     */
    public static void validateNotEmpty(String parameter) {
        if (parameter == null || parameter.isEmpty()) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Parameter not allowed to be empty").build());
        }
    }

    /**
     * Unlike validatePage, null is rejected here; the accepted range is 0 to 59 inclusive, so 60
     * fails.
     */
    public static void validateMinutes(Integer minutes) {
        if (minutes == null || minutes < 0 || minutes >= 60) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Minutes must be between 0-59").build());
        }
    }

    /**
     * The order itself must be non-null because its Task list is read directly; both a null and an
     * empty list are rejected.
     */
    public static void validateNotEmpty(ESLTaskOrder order) {
        if(order.Task == null || order.Task.size() == 0) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Empty list of tasks not allowed").build());
        }
    }

    /**
     * Accepts 0 to 25 inclusive, so 25 passes and 26 fails; null is rejected.
     */
    public static void validateDuration(Integer duration) {
        if (duration == null || duration < 0 || duration > 25) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Duration must be between 0-25").build());
        }
    }

    /**
     * The empty check runs before the size check, so a null list never reaches size(); 1 to 4
     * images pass and 5 fails.
     */
    public static void validateAnimationImages(ESLAnimationTask eslAnimationTask) {
        if (eslAnimationTask.Image == null || eslAnimationTask.Image.size() == 0) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Empty list of animation images not allowed").build());
        }
        if (eslAnimationTask.Image.size() > 4) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("Max 4 animation images is allowed").build());
        }

    }
}
