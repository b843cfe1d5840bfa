/*
 * Stores key-value configuration records through the ORM, lists them sorted by key, and changes
 * one value by key after validating it. Lookups and updates run in the caller's transaction.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetRecordNotFoundException;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collections;
import java.util.Map;

import org.hibernate.Query;

public class ConfigurationDataset extends DefaultORMDataset<Configuration> {

	public ConfigurationDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
		super(Configuration.class, datasetPermissions);
	}
	
	@Override
	protected String getDefaultOrderClause() {
		return " order by t.key";
	}
	
	/**
	 * Returns the single record for the key; updateConfiguration treats a null result as a missing
	 * key.
	 */
	public Configuration getConfiguration(String key, Transaction<?> transaction) throws DatasetException {
		ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
		Query query = ormTransaction.createQuery("from Configuration c where c.key = :key")
				.setParameter("key", key);
		return ormTransaction.querySingleRow(query, Configuration.class);
	}
	
	/**
	 * The value is set on the loaded record before validate runs; a SerializeException is rethrown
	 * as a DatasetException and nothing is stored, while an unknown key raises
	 * DatasetRecordNotFoundException instead.
	 */
	public void updateConfiguration(String key, String value, UserId user, Transaction<?> transaction) throws DatasetException {
		Configuration configuration = getConfiguration(key, transaction);
		if (configuration != null) {
			configuration.setValue(value);
			try {
				configuration.validate();
			} catch (SerializeException exc) {
				throw new DatasetException(exc);
			}
			store(Collections.singleton(configuration), user, transaction);
		} else {
			throw new DatasetRecordNotFoundException("Configuration key not found");
		}
	}
	
}
