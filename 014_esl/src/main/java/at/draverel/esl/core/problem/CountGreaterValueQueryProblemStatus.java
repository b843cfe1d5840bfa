/*
 * A query-backed problem status, left abstract, that is enabled when the count exceeds a threshold
 * each subclass supplies through getMaxValue.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.ProblemSeverity;

public abstract class CountGreaterValueQueryProblemStatus<T extends Commitable> extends QueryProblemStatus<T> {

    public CountGreaterValueQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, String identifier, String messageTemplate, String propertyKey) {
        super(query, severity, identifier, messageTemplate, propertyKey);
    }

    public CountGreaterValueQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, String identifier, String messageTemplate) {
        super(query, severity, identifier, messageTemplate, null);
    }

    @Override
    public boolean isEnabled() {
        // Strictly greater: with a maximum of 5, a count of 5 gives false and 6 gives true.
        return getCount() > getMaxValue();
    }

    /**
     * Read on every isEnabled call, so its result may change between calls.
     */
    public abstract int getMaxValue();
}
