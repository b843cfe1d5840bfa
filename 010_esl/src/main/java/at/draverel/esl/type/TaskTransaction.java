/*
 * Exposes a transaction id and an internal flag; EMPTY_TRANSACTION is a fixed default with id 0
 * that is not internal.
 */
package at.draverel.esl.type;

public interface TaskTransaction {

    public static final TaskTransaction EMPTY_TRANSACTION = new TaskTransaction() {

        @Override
        public Long getId() {
            return 0L;
        }

        @Override
        public boolean isInternal() {
            return false;
        }

    };

    Long getId();

    boolean isInternal();

}
