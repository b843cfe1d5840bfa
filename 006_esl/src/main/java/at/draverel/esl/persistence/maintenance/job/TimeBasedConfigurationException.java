package at.draverel.esl.persistence.maintenance.job;

public class TimeBasedConfigurationException extends Exception {

    /** Constructs an <code>TimeBasedConfigurationException<code> with the specified detail message */
    public TimeBasedConfigurationException(String message, Object... args) {
        // The message is a String.format pattern, so a literal percent sign needs escaping. A null
        // message skips formatting and stays null.
        super(message != null ? String.format(message, args) : null);
    }

    /** Constructs an <code>TimeBasedConfigurationException<code> with the specified detail message and nested exception */
    public TimeBasedConfigurationException(Throwable nestedException, String message, Object... args) {
        super(message != null ? String.format(message, args) : null, nestedException);
    }

    /** Constructs an <code>TimeBasedConfigurationException<code> with the specified nested exception */
    public TimeBasedConfigurationException(Throwable nestedException) {
        // The detail message becomes the nested exception's toString().
        super(nestedException);
    }
}
