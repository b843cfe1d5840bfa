/*
 * Loads one fixture file into the dataset that matches the entity name taken from the file. Its
 * XML is parsed into records, which are all stored in the given transaction under the system user.
 * Files with no matching dataset are logged and skipped.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.DatasetRegistry;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.authentication.UserId;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class DatasetFixturesImport extends FixturesImport {

    private final DatasetRegistry datasetRegistry;

    public DatasetFixturesImport(DatasetRegistry datasetRegistry) {
        this.datasetRegistry = datasetRegistry;
    }

    @SuppressWarnings("unchecked")
    protected void importFixture(File fixtureFile, Transaction<?> transaction) throws Exception {
        // The stream is handed to StreamUtils.close in the finally block whether parsing and
        // storing succeed or throw.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fixtureFile);
            String entityName = parseEntityName(fixtureFile);
            Dataset<? extends Commitable> dataset = datasetRegistry.getDatasetByEntityName(entityName);
            if (dataset != null) {
                Class<? extends Commitable> recordClass = dataset.getRecordClass();
                List<String> customFields = dataset.getCustomFields();
                storeRecords(inputStream, recordClass, customFields, transaction);
            } else {
                logger.warn("Dataset for entity '%s' not found", entityName);
            }
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * A generic method lets the record class fix T, so the dataset and the serializer share one
     * record type. The dataset's custom field names are passed to the serializer together with the
     * class.
     */
    private <T extends Commitable> void storeRecords(InputStream inputStream, Class<T> recordClass, List<String> customFields, Transaction<?> transaction) throws Exception {
        Dataset<T> dataset = datasetRegistry.getDataset(recordClass);
        RecordXMLSerializer<T> recordSerializer = new RecordXMLSerializer<>(recordClass, customFields);
        Collection<T> receivedRecords = recordSerializer.parseXML(inputStream);
        dataset.store(receivedRecords, UserId.SYSTEM, transaction);
    }

}
