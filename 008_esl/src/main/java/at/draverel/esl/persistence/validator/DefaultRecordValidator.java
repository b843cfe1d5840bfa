package at.draverel.esl.persistence.validator;

import at.draverel.esl.persistence.record.Record;

/**
 * A default validator which always validates {@link Record}s to be correct.
 */
public class DefaultRecordValidator<T extends Record> implements RecordValidator<T> {
    
    /**
     * Validates that the record is valid. This implementation will not throw any exception for the record is
     * considered valid.
     *
     * @param record the record to validate.
     */
    @Override
    public void validate(T record) throws Exception {
        // is always valid
    }
    
}
