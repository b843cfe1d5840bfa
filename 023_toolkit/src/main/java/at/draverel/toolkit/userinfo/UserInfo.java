package at.draverel.toolkit.userinfo;

/**
 * An object that can be used to gather information supposed to be seen by a user. This can be info, warning and error messages.
 */
public interface UserInfo {

    /**
     * Add info message. Format is same as {@link String#format(String, Object...)}
     */
    public void addInfo(String message, Object... args);

    /**
     * Formatted like addInfo.
     */
    public void addWarning(String message, Object... args);

    /**
     * Formatted like addInfo.
     */
    public void addError(String message, Object... args);

    public void addException(Throwable exc);

    /**
     * Records the throwable together with an explanatory message.
     */
    public void addException(String message, Throwable exc);

    public void clear();


}
