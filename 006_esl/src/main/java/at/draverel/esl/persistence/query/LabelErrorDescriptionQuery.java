/*
 * Lists every LabelError constant as a serializable pair of code and description, independent of
 * any stored data. The nested LabelErrorDescription is the result type shared with the per-code
 * query, which builds the same pairs for only the errors of one code.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.type.LabelError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

public class LabelErrorDescriptionQuery extends DefaultQuery<LabelErrorDescriptionQuery.LabelErrorDescription, Void> {

    public LabelErrorDescriptionQuery() {
        super("description/labelerror", LabelErrorDescription.class, Void.class);
    }

    @Override
    protected List<LabelErrorDescription> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // The result follows declaration order of the LabelError constants, since values() returns
        // them in that order and the output is an ArrayList.
        return (List<LabelErrorDescription>) CollectionUtils.collect(Arrays.asList(LabelError.values()), new Transformer<LabelError, LabelErrorDescription>() {
            @Override
            public LabelErrorDescription transform(LabelError labelError) {
                return new LabelErrorDescription(labelError);
            }
        }, new ArrayList<LabelErrorDescription>());
    }

    public static class LabelErrorDescription {
        private final int errorCode;
        private final String description;

        /**
         * Copies the code and description out of the enum, so the description holds plain values
         * rather than the LabelError itself.
         */
        public LabelErrorDescription(LabelError labelError) {
            this(labelError.getCode(), labelError.getDescription());
        }

        public LabelErrorDescription(int errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        @Serialize
        public int getErrorCode() {
            return errorCode;
        }

        @Serialize
        public String getDescription() {
            return description;
        }
    }
}
