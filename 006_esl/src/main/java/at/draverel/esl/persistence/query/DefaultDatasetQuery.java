package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.record.Commitable;

/**
 * Base for queries that read from one dataset. The record class is taken from that dataset, so the
 * two cannot disagree.
 */
public abstract class DefaultDatasetQuery<T extends Commitable, S> extends DefaultQuery<T, S> {

    /**
     * The dataset associated with the object.
     */
    protected final Dataset<T> dataset;

    /** **********************************************************************************************
     * Creates a new DefaultDatasetQuery with the given parameters.
     *
     * @param dataset the associated dataset
     * @param url the associated url
     * @param parameterClass the expected parameter class
     ***********************************************************************************************/
    public DefaultDatasetQuery(Dataset<T> dataset, String url, Class<S> parameterClass) {
        // Defaults to a multi-record result.
        this(dataset, url, parameterClass, false);
    }

    /** **********************************************************************************************
     * Creates a new DefaultDatasetQuery with the given parameters.
     *
     * @param dataset the associated dataset
     * @param url the associated url
     * @param parameterClass the expected parameter class
     * @param singleRecordExpected is a single record expected?
     ***********************************************************************************************/
    public DefaultDatasetQuery(Dataset<T> dataset, String url, Class<S> parameterClass, boolean singleRecordExpected) {
        super(url, dataset.getRecordClass(), parameterClass, singleRecordExpected);
        // Kept for subclasses, which read their records from it in getRecords.
        this.dataset = dataset;
    }
}
