package at.draverel.esl.persistence.validator;

import at.draverel.esl.persistence.record.Record;

/**
 * An interface used to check if a {@link Record} of type {@code T} is valid. The way the validator checks the validity
 * of a record depends on the implementation. It might just check null values for required fields in the record or it
 * could perform a complete semantic check - depends on what's required for the database backend.
 */
public interface RecordValidator<T extends Record> {
    
    /**
     * Validates that the record is valid.
     * <p>
     * This would mean the value is compatible
     * and/or accepted by the underlying persistence layer used. The validation of records might depend on the
     * backend used. May throw an exception with information about why the record is not valid.
     *
     * @param record the record to validate.
     *
     * @throws Exception if no possible valid value could be generated from the values of the record
     */
    void validate(T record) throws Exception;
    
}
