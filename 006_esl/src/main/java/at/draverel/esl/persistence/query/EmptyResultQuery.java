/*
 * Query that keeps the given URL, record type and parameter type but has no records. DefaultQuery
 * therefore builds its results and counts from an empty list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;

import java.util.Collections;
import java.util.List;

public class EmptyResultQuery<T, S> extends DefaultQuery<T, S> {

    public EmptyResultQuery(String url, Class<T> recordClass, Class<S> parameterClass) {
        super(url, recordClass, parameterClass);
    }

    @Override
    protected List<T> getRecords(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException {
        return Collections.emptyList();
    }
}
