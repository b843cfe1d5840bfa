/*
 * Base for update-status queries over an ORM dataset that builds its query text by appending one
 * of two update-log criteria to a fixed prefix, picking them from configuration.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.record.UpdateStatus;

public abstract class AbstractUpdateStatusQuery<S> extends ORMDatasetQuery<UpdateStatus, S> {

    /**
     * Query prefix given at construction; the criteria suffix is never stored here, only appended
     * by getBaseQuery.
     */
    private final String baseQuery;

    public AbstractUpdateStatusQuery(final ORMDataset<UpdateStatus> dataset,
                                     final String url, final String baseQuery,
                                     final Class<S> clazz) throws DatasetException {
        super(dataset, url, clazz);
        this.baseQuery = baseQuery;
    }

    protected String getBaseQuery() {
        // The archive-tasks flag is read on every call, so later calls follow the current
        // configuration; the two strings are joined with no separator added.
        return String.format("%s%s",
                baseQuery,
                Config.isIgnoreArchiveTasksForUpdateStatusQueries() ?
                        UpdateStatusDataset.UPDATE_LOG_CRITERIA_IGNORE_ARCHIVE_TASKS :
                        UpdateStatusDataset.UPDATE_LOG_CRITERIA);
    }

}
