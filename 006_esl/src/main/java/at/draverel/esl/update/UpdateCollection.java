package at.draverel.esl.update;

import at.draverel.esl.persistence.record.UpdateStatus;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A view of a collection of {@link UpdateStatus} records as {@link Update} objects. Each iteration
 * wraps the records anew (see {@link UpdateIterator}).
 */
public class UpdateCollection extends AbstractCollection<Update> {

    private final Collection<UpdateStatus> updateStatuses;

    public UpdateCollection(Collection<UpdateStatus> updateStatuses) {
        this.updateStatuses = updateStatuses;
    }

    @Override
    public Iterator<Update> iterator() {
        return new UpdateIterator(updateStatuses.iterator());
    }

    @Override
    public int size() {
        return updateStatuses.size();
    }
}
