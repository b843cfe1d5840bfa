/*
 * Adapts an iterator over persisted UpdateStatus records into one over Update objects, wrapping
 * each record as it is returned; remove is passed through to the source iterator, so it removes
 * the record last returned there.
 */
package at.draverel.esl.update;

import at.draverel.esl.persistence.record.UpdateStatus;

import java.util.Iterator;

/**
 * Iterator for {@link Update} objects.
 */
public class UpdateIterator implements Iterator<Update> {

    private final Iterator<UpdateStatus> updateStatusIterator;

    public UpdateIterator(Iterator<UpdateStatus> updateStatusIterator) {
        this.updateStatusIterator = updateStatusIterator;
    }


    @Override
    public boolean hasNext() {
        return updateStatusIterator.hasNext();
    }

    @Override
    public Update next() {
        return new Update(updateStatusIterator.next());
    }

    @Override
    public void remove() {
        updateStatusIterator.remove();
    }
}
