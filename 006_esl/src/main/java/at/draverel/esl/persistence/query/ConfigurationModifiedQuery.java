/*
 * Finds configuration entries whose current value departs from their default, under
 * "configuration/modified". All records are loaded from the ConfigurationDataset and filtered in
 * memory. DefaultQuery then handles paging.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConfigurationModifiedQuery extends DefaultDatasetQuery<Configuration, Void> {
    public ConfigurationModifiedQuery(final ConfigurationDataset dataset) {
        super(dataset, "configuration/modified", Void.class, true);
    }

    @Override
    protected List<Configuration> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // The cast relies on the constructor accepting only a ConfigurationDataset.
        final ConfigurationDataset configurationDataset = (ConfigurationDataset)this.dataset;
        final List<Configuration> allRecords = configurationDataset.queryAll(transaction);
        return Lists.newArrayList(Collections2.filter(allRecords, new Predicate<Configuration>() {
            @Override
            public boolean apply(Configuration config) {
                // An entry is kept when it has a null value and a non-null default, or when value
                // and default differ as strings. StringUtils.equals counts two nulls as equal. For
                // example, value "5" with default "5" is dropped, value null with default "5" is
                // kept, and value "6" with default null is kept.
                return config.getValue() == null && config.getDefaultValue() != null ? true : !StringUtils.equals(config.getValue(), config.getDefaultValue());
            }
        }));
    }

}
