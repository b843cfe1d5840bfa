package at.draverel.esl.custom;

import at.draverel.esl.type.wrapper.task.ESLTaskOrder;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Common util methods used to validate incoming REST requests.
 */
public class JerseyValidationUtils {

    /**
     * If page is not null it must not be negative.
     * 
     * @param page
     *            page number to validate
     * @throws WebApplicationException
     *             if page is negative
     */
    public static void validatePage(Integer page) {
        // A null page is accepted. Only negative values are rejected, so 0 is the lowest valid
        // page.
        if (page != null && page < 0) {
            throw new WebApplicationException(Response
                    .status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Negative page number not allowed")
                    .build()
            );
        }
    }

    /**
     * Creates a WebApplicationException from a throwable.
     * 
     * @param exc
     *            exception to create response from
     * @param status
     *            status to use
     * @return corresponding WebApplicationException
     */
    public static WebApplicationException createException(Throwable exc, Status status) {
        // The throwable is kept as the cause, and its message becomes the plain-text response
        // body.
        return new WebApplicationException(
                exc,
                Response.status(status).type(MediaType.TEXT_PLAIN).entity(exc.getMessage()).build()
        );
    }

    /**
     * Responds a simple error message.
     * 
     * @param message
     *            the message to use
     * @param status
     *            status to use
     * @throws WebApplicationException
     *             always, carrying the message
     */
    public static void respondErrorMessage(String message, Status status) {
        // This never returns normally, so code after a call to it is never reached.
        throw new WebApplicationException(
                Response.status(status).type(MediaType.TEXT_PLAIN).entity(message).build()
        );
    }

    /**
     * Parameter of type Object must not be null.
     * 
     * @param parameter
     *            parameter to check
     * @throws WebApplicationException
     *             if parameter is null
     */
    public static void validateNotNull(Object parameter) {
        // Delegates with a fixed message and no format arguments.
        validateNotNull(parameter, "Parameter not allowed to be null");
    }

    /**
     * Parameter of type Object must not be null.
     * 
     * @param format
     *            string format in case parameter is null
     * @param parameter
     *            parameter to check
     * @param args
     *            arguments required by message format
     * @throws WebApplicationException
     *             if parameter is null
     */
    public static void validateNotNull(Object parameter, String format, Object... args) {
        // A null format gives an empty body instead of a failure inside String.format. The format
        // and args are only used when the check fails.
        if (parameter == null) {
            throw new WebApplicationException(Response
                    .status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(format == null ? "" : String.format(format, args))
                    .build()
            );
        }
    }

    /**
     * Parameter of type int must at least be 1000.
     * 
     * @param accessPointId
     *            parameter to check
     * @throws WebApplicationException
     *             if parameter is less than 1000
     */
    public static void validateAccessPointId(int accessPointId) {
        // 1000 is the lowest accepted ID. For example, 999 is rejected and 1000 passes.
        if (accessPointId < 1000) {
            throw new WebApplicationException(Response
                    .status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Access Point ID must be >= 1000")
                    .build()
            );
        }
    }

    /**
     * Parameter of type String must not be empty and not null
     * 
     * @param parameter
     *            parameter to check
     * @throws WebApplicationException
     *             if parameter is null or empty
     */
    public static void validateNotEmpty(String parameter) {
        // Whitespace-only strings pass, because only a length of zero is checked.
        if (parameter == null || parameter.isEmpty()) {
            throw new WebApplicationException(Response
                    .status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Parameter not allowed to be empty")
                    .build()
            );
        }
    }

    /**
     * Minutes parameter must be between 0-59
     * 
     * @param minutes
     *            parameter to check
     * @throws WebApplicationException
     *             if parameter is null or not between 0 and 59
     */
    public static void validateMinutes(Integer minutes) {
        // Unlike validatePage, null is rejected here. The valid range is 0 to 59 inclusive, so 60
        // fails.
        if (minutes == null || minutes < 0 || minutes >= 60) {
            throw new WebApplicationException(Response
                    .status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Minutes must be between 0-59")
                    .build()
            );
        }
    }

    /**
     * Checks if a task order does not have an empty list of task.
     * 
     * @param order
     *            order to check
     * @throws WebApplicationException
     *             if the order does not contain any task
     */
    public static void validateNotEmpty(ESLTaskOrder order) {
        // The order itself must not be null. Only its Task list is checked for null or empty.
        if (order.Task == null || order.Task.size() == 0) {
            throw new WebApplicationException(Response
                    .status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Empty list of tasks not allowed")
                    .build()
            );
        }
    }

}
