/*
 * Keeps one dataset per record class and offers typed lookups, a name-based search, and bulk
 * reload and close over every registered dataset. Datasets enter only through addDataset, and all
 * other methods read the same map. Its iteration order is unspecified, so bulk operations visit
 * datasets in no fixed order.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.IndexedDataset;
import at.draverel.esl.persistence.dataset.PagedDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DatasetRegistry {

    static ESLLogger logger = ESLLogger.getLogger(DatasetRegistry.class);
    private final Map<Class<? extends Commitable>, Dataset<? extends Commitable>> datasets;

    public DatasetRegistry() {
        super();
        this.datasets = new HashMap<Class<? extends Commitable>, Dataset<? extends Commitable>>();
    }

    /**
     * The record class must be registered, because the map result is dereferenced without a check.
     */
    public DatasetField getDatasetField(Class<?> recordClass, String internalName) {
        return datasets.get(recordClass).getDatasetField(internalName);
    }

    public <T extends Commitable> Dataset<T> getDataset(Class<T> recordClass) {
        return (Dataset<T>) datasets.get(recordClass);
    }

    public <C, T> C getDataset(Class<T> recordClass, Class<C> castClass) {
        return castClass.cast(datasets.get(recordClass));
    }

    /**
     * The cast to IndexedDataset is checked at runtime, so a registered dataset that does not
     * implement it raises ClassCastException here; an unregistered class yields null.
     */
    public <T extends Commitable> IndexedDataset<T> getIndexedDataset(Class<T> recordClass) {
        return (IndexedDataset<T>) datasets.get(recordClass);
    }

    public <T extends Commitable> PagedDataset<T> getPagedDataset(Class<T> recordClass) {
        return (PagedDataset<T>) datasets.get(recordClass);
    }

    /**
     * Matches case-insensitively against each record class's simple name, either exactly or with a
     * "record" suffix: "Article" finds a class named ArticleRecord. Returns null when nothing
     * matches.
     */
    public <T extends Commitable> Dataset<T> getDatasetByEntityName(String entityName) {
        for (Dataset<?> dataset : datasets.values()) {
            String datasetEntityName = dataset.getRecordClass().getSimpleName().toLowerCase();
            if (datasetEntityName.equals(entityName.toLowerCase())) {
                return (Dataset<T>) dataset;
            }
            if (datasetEntityName.equals(entityName.toLowerCase() + "record")) {
                return (Dataset<T>) dataset;
            }
        }
        return null;
    }

    public void reload(Transaction<?> transaction) throws DatasetException, SerializeException {
        for (Dataset<?> dataset : datasets.values()) {
            // An exception from one dataset stops the loop, leaving the remaining datasets
            // unreloaded.
            dataset.reload(transaction);
        }
    }

    public Set<Class<? extends Commitable>> getRegisteredRecordClasses() {
        return datasets.keySet();
    }

    public void close() {
        logger.info("Closing open datasets");
        for (Dataset<?> dataset : datasets.values()) {
            dataset.close();
        }
    }

    public <T extends Commitable> void addDataset(Class<T> recordClass, Dataset<T> dataset) {
        // Registering the same record class again replaces the earlier dataset.
        datasets.put(recordClass, dataset);
    }

    public Collection<Dataset<? extends Commitable>> getDatasets() {
        return Collections.unmodifiableCollection(datasets.values());
    }
}
