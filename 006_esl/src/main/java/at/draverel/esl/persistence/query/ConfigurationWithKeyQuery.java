/*
 * Looks up one configuration entry by its string key, under "configuration/key". The dataset's
 * single lookup is turned into a record list that DefaultQuery can page.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;

import java.util.Collections;
import java.util.List;

public class ConfigurationWithKeyQuery extends DefaultDatasetQuery<Configuration, String> {
    public ConfigurationWithKeyQuery(final ConfigurationDataset dataset) {
        super(dataset, "configuration/key", String.class, true);
    }

    @Override
    protected List<Configuration> getRecords(QueryRestriction<String> queryRestriction, Transaction<?> transaction) throws DatasetException {
        String key = queryRestriction.getSearchKey();
        // The cast relies on the constructor accepting only a ConfigurationDataset.
        final ConfigurationDataset configurationDataset = (ConfigurationDataset)this.dataset;
        Configuration configuration = configurationDataset.getConfiguration(key, transaction);
        // The result has zero or one element, so an unknown key yields an empty result instead of
        // null.
        return configuration != null ? Collections.singletonList(configuration) : Collections.<Configuration>emptyList();
    }

}
