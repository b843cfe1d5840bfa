/*
 * Deduplicates incoming label events by event id: an unknown id is stored as a new record, a known
 * id is rewritten only when the event differs, and otherwise nothing is written. The public method
 * wraps this in its own transaction and notifies connectors only after commit and only when
 * something was written. Any failure, a connector's included, leads to a rollback call and a
 * DatasetException.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelEventRecord;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

/**
 * Component that is responsible for persisting label events and notifying all level 1 connectors
 * of new or changed label events.
 */
public class LabelEventService {

    static ESLLogger logger = ESLLogger.getLogger( LabelEventService.class );

    private final Level1Implementation level1;

    private final LabelEventDataset labelEventDataset;

    public LabelEventService( Level1Implementation level1, LabelEventDataset labelEventDataset ) {
        this.level1 = level1;
        this.labelEventDataset = labelEventDataset;
    }

    public void handleLabelEvent( LabelEvent labelEvent ) throws DatasetException {
        // The transaction comes from the level 1 implementation, not from the caller, so the event
        // is committed independently of any surrounding work.
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            boolean modified = handleLabelEvent( labelEvent, transaction );
            transaction.commit();
            // Notification follows commit so connectors only hear about events already persisted;
            // an exception from a connector is wrapped in DatasetException like a storage error.
            if ( modified ) {
                for ( Level1Connector connector : level1.getConnectors() ) {
                    connector.notifyLabelEvent( labelEvent );
                }
            }
        } catch ( Exception exc ) {
            transaction.rollback();
            throw new DatasetException( exc );
        }
    }

    private boolean handleLabelEvent( LabelEvent labelEvent, Transaction<?> transaction ) throws DatasetException {
        DatasetQuery<LabelEventRecord, String> query = level1.getQuery( "labelevent/id" );

        // Unpaged search on the event id's string form, so every matching record is returned.
        QueryResult<LabelEventRecord> result = query.getResult( QueryRestriction.newUnpagedSearchQuery( String.class, labelEvent.getEventId().toString() ), transaction );
        // A null result is treated like zero matches and produces a new record.
        if ( result == null || result.getTotalRecords() == 0 ) {
            labelEventDataset.store( new LabelEventRecord( labelEvent ), UserId.SYSTEM, transaction );
            return true;
        }
        List<LabelEventRecord> records = result.getRecords();
        // Only the first record is compared; if several share the id the rest are left alone, and
        // a non-zero total with an empty list returns false.
        if ( !records.isEmpty() ) {
            LabelEventRecord labelEventRecord = records.get( 0 );
            // Identical redeliveries return false, so they cause neither a write nor a connector
            // notification.
            if ( LabelEventRecord.toLabelEvent( labelEventRecord ).isDifferentFrom( labelEvent ) ) {
                labelEventRecord.updateWith( labelEvent );
                labelEventDataset.store( labelEventRecord, UserId.SYSTEM, transaction );
                return true;
            }
        }
        return false;

    }
}
