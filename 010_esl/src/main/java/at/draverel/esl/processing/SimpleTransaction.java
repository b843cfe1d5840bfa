package at.draverel.esl.processing;

import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.Transaction;

/**
 * A transaction that is nothing but its id. It is never internal.
 */
public class SimpleTransaction implements Transaction, TaskTransaction {

    private final long id;

    public SimpleTransaction(long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public boolean isInternal() {
        return false;
    }
}
