package at.draverel.esl.persistence.validator;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.record.MatchingRecord;

/**
 * A validator used to check if a {@link MatchingRecord} is valid.
 */
public class MatchingRecordValidator implements RecordValidator<MatchingRecord> {
    
    /**
     * Validates that the record is valid.
     *
     * @param record the record to validate.
     *
     * @throws Exception if no possible valid value could be generated from the values of the record
     */
    @Override
    public void validate(MatchingRecord record) throws Exception {
        // The label is wrapped in a LabelId so that LabelId's own check decides validity; a null
        // label fails with NullPointerException on longValue().
        new LabelId(record.getLabel().longValue()).validate();
    }
    
}
