/*
 * Routes UserInfo messages to an ESLLogger: info, warning and error messages go to the matching
 * log levels, and exceptions are logged with their stack traces. No messages are kept, so clear
 * does nothing.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.userinfo.UserInfo;

public class LoggerUserInfo implements UserInfo {

    private final ESLLogger logger;

    public LoggerUserInfo(ESLLogger logger) {
        this.logger = logger;
    }

    @Override
    public void addInfo(String message, Object... args) {
        logger.info(message, args);
    }

    @Override
    public void addWarning(String message, Object... args) {
        logger.warn(message, args);
    }

    public void addError(String message, Object... args) {
        logger.error(message, args);
    }

    public void addException(Throwable exc) {
        logger.logException(exc);
    }

    /**
     * Logs the message as an error first and then the exception, so the two appear in that order.
     */
    public void addException(String message, Throwable exc) {
        logger.error(message);
        logger.logException(exc);
    }

    public void clear() {}
}
