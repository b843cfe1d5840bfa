/*
 * Maps record classes to their datasets. It offers typed lookups by class and lookup by entity
 * name, and reloads or closes every registered dataset in bulk. addDataset replaces any earlier
 * dataset registered for the same class. The getters return null for an unregistered class, except
 * getDatasetField, which fails.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.IndexedDataset;
import at.draverel.esl.persistence.dataset.PagedDataset;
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
        datasets = new HashMap<Class<? extends Commitable>, Dataset<? extends Commitable>>();
    }

    /**
     * Throws NullPointerException when no dataset is registered for the class.
     */
    public DatasetField getDatasetField(Class<?> recordClass, String internalName) {
        return datasets.get(recordClass).getDatasetField(internalName);
    }

    @SuppressWarnings("unchecked")
    public <T extends Commitable> Dataset<T> getDataset(Class<T> recordClass) {
        return (Dataset<T>) datasets.get(recordClass);
    }

    /**
     * Class.cast checks the actual type and throws ClassCastException on a mismatch. An
     * unregistered class yields null.
     */
    public <C, T> C getDataset(Class<T> recordClass, Class<C> castClass) {
        return castClass.cast(datasets.get(recordClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends Commitable> IndexedDataset<T> getIndexedDataset(Class<T> recordClass) {
        return (IndexedDataset<T>) datasets.get(recordClass);
    }
    
    @SuppressWarnings("unchecked")
    public <T extends Commitable> PagedDataset<T> getPagedDataset(Class<T> recordClass) {
        return (PagedDataset<T>) datasets.get(recordClass);
    }

    /**
     * Matches the record class's simple name case-insensitively, with or without a Record suffix,
     * so entity name label finds Label or LabelRecord. When several classes match, HashMap
     * iteration order decides which one is returned.
     */
    @SuppressWarnings("unchecked")
    public <T extends Commitable> Dataset<T> getDatasetByEntityName(String entityName) {
        for (Dataset<?> dataset : datasets.values()) {
            String datasetEntityName = dataset.getRecordClass().getSimpleName().toLowerCase();
            if (datasetEntityName.equals(entityName.toLowerCase())) {
                return (Dataset<T>) dataset;
            } else if (datasetEntityName.equals(entityName.toLowerCase() + "record")) {
                return (Dataset<T>) dataset;
            }
        }
        return null;
    }
    
    /**
     * Reloads in map order and stops at the first dataset that throws, so later datasets stay
     * unreloaded.
     */
    public void reload() throws DatasetException, SerializeException {
        for (Dataset<?> dataset : datasets.values()) {
            dataset.reload();
        }
    }

    /**
     * Returns the live key set, so removing a class through it also removes its dataset from the
     * registry.
     */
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
        datasets.put(recordClass, dataset);
    }

    public Collection<Dataset<? extends Commitable>> getDatasets() {
        return Collections.unmodifiableCollection(datasets.values());
    }

}
