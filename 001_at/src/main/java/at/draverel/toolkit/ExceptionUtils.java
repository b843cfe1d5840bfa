package at.draverel.toolkit;

/**
 * Exception helpers.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The innermost cause of the exception, or the exception itself if it has no cause. */
    public static Throwable getRootCause(Throwable exc) {
        Throwable root = exc;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
