/*
 * Abstract problem status that becomes active once the query count exceeds a threshold that
 * subclasses supply through getMaxValue.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.ProblemSeverity;

public abstract class CountGreaterValueQueryProblemStatus<T extends Commitable> extends QueryProblemStatus<T> {

    public CountGreaterValueQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate, String propertyKey) {
        super(query, severity, identifier, messageTemplate, propertyKey);
    }

    public CountGreaterValueQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate) {
        super(query, severity, identifier, messageTemplate, null);
    }

    @Override
    public boolean isEnabled() {
        // The comparison is strict: with a maximum of 3, a count of 3 stays disabled and a count
        // of 4 enables the status.
        return getCount() > getMaxValue();
    }

    /**
     * Read on every isEnabled call rather than cached.
     */
    public abstract int getMaxValue();

}
