/*
 * Base for problem statuses that count the records of a dataset query. update must run first: it
 * fetches the unpaged count and rewrites the problem message from the template, and until then the
 * count is 0 and the message null. Subclasses change only the rule in isEnabled, while getProblem
 * and getValue both read the stored count.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

public abstract class QueryProblemStatus<T extends Commitable> implements ProblemStatus {

    private final QueryProblem problem;
    private final DatasetQuery<T, Void> query;
    private final String messageTemplate;
    private final String propertyKey;

    private int count;

    public QueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, String identifier, String messageTemplate, String propertyKey) {
        this.problem = new QueryProblem(severity, identifier, null, query.getUrl(), query.getRecordClass());
        this.query = query;
        this.propertyKey = propertyKey;
        this.messageTemplate = messageTemplate;
    }

    @Override
    public Problem getProblem() {
        // With no matching records a new MessageProblem copy without the query URL and record
        // class is returned; otherwise the QueryProblem itself.
        if (this.count == 0) {
            return new MessageProblem(this.problem.getSeverity(), this.problem.getIdentifier(), this.problem.getMessage());
        } else {
            return this.problem;
        }
    }

    @Override
    public String getPropertyKey() {
        return propertyKey;
    }

    @Override
    public String getValue() {
        return Integer.toString(this.count);
    }

    @Override
    public void update() throws DatasetException {
        this.count = this.query.getCount(QueryRestriction.newUnpagedQuery());
        // The count is the sole format argument: a template "%d open orders" with a count of 3
        // becomes "3 open orders".
        problem.updateMessage(String.format(messageTemplate, this.count));
    }

    @Override
    public boolean isEnabled() {
        return this.count > 0;
    }

    public DatasetQuery<T, Void> getQuery() {
        return query;
    }

    public int getCount() {
        return count;
    }

}
