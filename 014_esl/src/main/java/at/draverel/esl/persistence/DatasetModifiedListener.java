/*
 * Callback receiving the collection of records that were modified.
 */
package at.draverel.esl.persistence;

import java.util.Collection;

public interface DatasetModifiedListener<T> {

    public void recordsModified(Collection<T> records);
    
}
