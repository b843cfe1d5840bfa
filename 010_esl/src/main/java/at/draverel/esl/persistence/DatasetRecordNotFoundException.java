/*
 * DatasetException subtype for a record that cannot be found, built either from a message plus
 * arguments or from a cause.
 */
package at.draverel.esl.persistence;

public class DatasetRecordNotFoundException extends DatasetException {

    public DatasetRecordNotFoundException(String message, Object... args) {
        super(message, args);
    }

    public DatasetRecordNotFoundException(Throwable nestedException) {
        super(nestedException);
    }

}
