package at.draverel.esl.persistence.query;

/**
 * Base class for dataset queries
 *
 */
public abstract class AbstractDatasetQuery<T, S> implements DatasetQuery<T, S> {
}
