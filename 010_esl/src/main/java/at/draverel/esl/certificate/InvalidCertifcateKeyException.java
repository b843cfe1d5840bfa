package at.draverel.esl.certificate;

/**
 * Thrown when uploaded certificates do not belong to the key pair of the key store.
 */
public class InvalidCertifcateKeyException extends Exception {

    /**
     * The message is a String.format pattern. A null message stays null, and the args are ignored.
     */
    public InvalidCertifcateKeyException(String message, Object ... args) {
        super(message != null ? String.format(message, args) : null);
    }
}
