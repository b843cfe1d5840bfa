/*
 * Builds descriptions for the label errors that share one integer error code. No dataset or
 * transaction data is read: the LabelError type supplies the matching errors, and each becomes one
 * LabelErrorDescription.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.LabelErrorDescriptionQuery.LabelErrorDescription;
import at.draverel.esl.type.LabelError;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

public class LabelErrorDescriptionForErrorCodeQuery extends DefaultQuery<LabelErrorDescription, Integer> {

    public LabelErrorDescriptionForErrorCodeQuery() {
        super("description/labelerror/code", LabelErrorDescription.class, Integer.class);
    }

    @Override
    protected List<LabelErrorDescription> getRecords(QueryRestriction<Integer> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // Each error in the returned set becomes one description, so an empty set gives an empty
        // list.
        Set<LabelError> labelErrors = LabelError.getErrorsForCode(queryRestriction.getSearchKey());
        // collect fills and returns the ArrayList passed as its third argument, which is why the
        // cast to List holds; list order follows the set's iteration order.
        return (List<LabelErrorDescription>) CollectionUtils.collect(labelErrors, new Transformer<LabelError, LabelErrorDescription>() {
            @Override
            public LabelErrorDescription transform(LabelError labelError) {
                return new LabelErrorDescription(labelError);
            }
        }, new ArrayList<LabelErrorDescription>());
    }
}
