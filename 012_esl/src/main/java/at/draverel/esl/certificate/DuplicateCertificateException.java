/*
 * Checked exception whose message is built with String.format from the pattern and arguments; a
 * null pattern leaves the message null.
 */
package at.draverel.esl.certificate;

public class DuplicateCertificateException extends Exception {

    public DuplicateCertificateException(String message, Object ... args) {
        super(message != null ? String.format(message, args) : null);
    }

    public DuplicateCertificateException(Throwable nestedException, String message, Object ... args) {
        super(message != null ? String.format(message, args) : null, nestedException);
    }

    public DuplicateCertificateException(Throwable nestedException) {
        super(nestedException);
    }
}
