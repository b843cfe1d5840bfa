/*
 * Exposes licence records through the generic ORM dataset, differing only in how its default
 * listing is ordered.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;

import java.util.Map;

public class LicenceDataset extends DefaultORMDataset<LicenceRecord> {

    public LicenceDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(LicenceRecord.class, datasetPermissions);
    }

    /**
     * Sorts the default listing by comment instead of id. The leading space is needed because the
     * clause is appended directly after the where clause.
     */
    @Override
    protected String getDefaultOrderClause() {
        return " order by t.comment";
    }

}
