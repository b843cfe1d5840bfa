/*
 * Adds a typed lookup to the dataset registry by casting the dataset registered for a record class
 * to ORMDataset.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.Record;

public class ORMDatasetRegistry extends DatasetRegistry
{
	public <T extends Record> ORMDataset<T> getORMDataset(Class<T> recordClass)
	{
		return (ORMDataset<T>)getDataset(recordClass);
	}
}
