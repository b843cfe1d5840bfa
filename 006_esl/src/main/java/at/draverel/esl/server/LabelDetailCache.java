/*
 * Persists the label details reported for an update, but only when that update succeeded, storing
 * them as the system user within the caller's transaction. A storage failure is logged with the
 * update's label id and not rethrown, so the caller continues.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.LabelDetailListener;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;

public class LabelDetailCache implements LabelDetailListener {

    static ESLLogger logger = ESLLogger.getLogger( LabelDetailCache.class );

    private final LabelDetailDataset dataset;

    public LabelDetailCache( LabelDetailDataset dataset ) {
        this.dataset = dataset;
    }

    @Override
    public void newLabelDetail( Update update, Collection<LabelDetail> labelDetails, Transaction<?> transaction ) {
        // Details from failed or aborted updates are dropped without any logging.
        if ( update.isSuccessful() ) {
            try {
                dataset.store( labelDetails,  UserId.SYSTEM, transaction );
            } catch ( DatasetException exc ) {
                LabelId labelId = update.getLabelId();
                logger.error( "Failed to persist label detail for label %s", labelId );
                logger.logException( exc );
            }
        }

    }
}
