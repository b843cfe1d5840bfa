/*
 * Counts the records a dataset query matches and turns that count into a problem whose message is
 * the template filled with the count. Call update with a transaction first; until then count is 0,
 * so the status is disabled and getValue returns "0".
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

public abstract class QueryProblemStatus<T extends Commitable> implements ProblemStatus {

    /**
     * Created with a null message, which only update fills in.
     */
    private final QueryProblem problem;
    private final DatasetQuery<T, Void> query;
    private final String messageTemplate;
    private final String propertyKey;
    private int count;

    public QueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate, String propertyKey){
        this.problem = new QueryProblem(severity, identifier.getIdentifier(),
                null, query.getUrl(), query.getRecordClass());
        this.query = query;
        this.propertyKey = propertyKey;
        this.messageTemplate = messageTemplate;
    }

    @Override
    public Problem getProblem() {
        // With no matches the caller gets a plain MessageProblem copying severity, identifier and
        // message, without the query's URL and record class.
        if(count == 0) {
            return new MessageProblem(problem.getSeverity(), problem.getIdentifier(), problem.getMessage());
        } else {
            return problem;
        }
    }

    @Override
    public String getPropertyKey() {
        return propertyKey;
    }

    @Override
    public String getValue() {
        return Integer.toString(count);
    }

    @Override
    public void update(Transaction<?> transaction) throws DatasetException{
        // Counts without paging so every matching record is included; e.g. template "%d labels
        // offline" and 3 records give the message "3 labels offline".
        count = query.getCount(QueryRestriction.newUnpagedQuery(), transaction);
        problem.updateMessage(String.format(messageTemplate, count));
    }

    @Override
    public boolean isEnabled() {
        return count > 0;
    }

    public DatasetQuery<T, Void> getQuery(){
        return query;
    }

    public int getCount() {
        return count;
    }
}
