package at.draverel.toolkit.log;

/**
 * Logs how long a computation took, measured from {@link #start()}.
 */
public class ComputationTimeLogger {

    private final ESLLogger logger;
    private long startTime = System.currentTimeMillis();

    public ComputationTimeLogger(ESLLogger logger) {
        this.logger = logger;
    }

    public ComputationTimeLogger start() {
        startTime = System.currentTimeMillis();
        return this;
    }

    /** Logs the time since {@link #start()} at debug level. */
    public void logTime(String message) {
        if (logger.isDebugEnabled()) {
            logger.debug(format(message));
        }
    }

    /** Logs the time since {@link #start()} at info level. */
    public void logTimeInfo(String message) {
        logger.info(format(message));
    }

    private String format(String message) {
        return String.format("%s: %d ms", message, System.currentTimeMillis() - startTime);
    }
}
