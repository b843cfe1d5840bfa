/*
 * Lists the matchings whose label the label info dataset reports as not licenced, checking each
 * matching of the dataset in turn. The query takes no search key, hence the Void key type, and
 * returns a read-only list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matchings of labels that hold no licence.
 */
public class MatchingsForUnlicencedLabelsQuery extends DefaultDatasetQuery<MatchingRecord, Void> {

    private final LabelInfoDataset labelInfoDataset;

    public MatchingsForUnlicencedLabelsQuery(Dataset<MatchingRecord> dataset, LabelInfoDataset labelInfoDataset) {
        super(dataset, "matching/unlicenced", Void.class);
        this.labelInfoDataset = labelInfoDataset;
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        List<MatchingRecord> matchings = new ArrayList<>();
        for (MatchingRecord matching : dataset.queryAll(transaction)) {
            // There is one licence lookup per matching, so a label with several matchings is
            // checked once for each of them.
            if (!labelInfoDataset.isLicenced(matching.getLabelId())) {
                matchings.add(matching);
            }
        }
        return Collections.unmodifiableList(matchings);
    }
}
