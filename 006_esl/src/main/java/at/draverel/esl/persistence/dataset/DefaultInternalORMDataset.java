/*
 * Narrows the default query of an ORM dataset so that, when a configuration switch is on, records
 * flagged as internal are left out. Everything else, including the physical delete, is inherited
 * from DefaultORMDataset.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.Record;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Default dataset for ORM entities that can be marked as internal. Internal records
 * are excluded from default queries if configured.
 */
public class DefaultInternalORMDataset<T extends Record> extends DefaultORMDataset<T> {

	private static final String DEFAULT_WHERE_CLAUSE = "";
    /**
     * A null internal column counts as not internal, so rows that never got a value for the flag
     * stay visible.
     */
    private static final String IGNORE_INTERNAL_WHERE_CLAUSE = " where t.internal = false or t.internal is null";

	public DefaultInternalORMDataset(Class<T> recordClass,
                                            Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
		// An empty list means the dataset has no custom fields.
		this(recordClass, datasetPermissions, new ArrayList<String>(0));
	}

	public DefaultInternalORMDataset(Class<T> recordClass,
                                            Map<Role, DatasetPermissions> datasetPermissions,
                                            List<String> customFields) throws InitializationException, DatasetException {
		super(recordClass, datasetPermissions, customFields);
	}
	
	@Override
	protected String getDefaultWhereClause() {
        // The switch is read on every call, so the filter follows the current Config value. When
        // the switch is off, the empty clause adds no filter.
        return (Config.isIgnoreArchiveTasksForUpdateStatusQueries() ? IGNORE_INTERNAL_WHERE_CLAUSE : DEFAULT_WHERE_CLAUSE);
	}

}
