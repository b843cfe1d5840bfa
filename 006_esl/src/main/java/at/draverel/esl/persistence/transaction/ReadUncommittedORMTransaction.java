/*
 * Begins an ordinary ORMTransaction and then, on Derby only, sets the session's JDBC connection to
 * read-uncommitted isolation, so reads can see uncommitted changes.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.maintenance.DatabaseUtils;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class ReadUncommittedORMTransaction<UNUSED> extends ORMTransaction<UNUSED> {
    public ReadUncommittedORMTransaction(Session session) throws DatasetException {
        super(session);
        try {
            // The transaction has already begun when the level changes. Hibernate and SQL errors
            // become DatasetException.
            if (DatabaseUtils.isDerbyDatabase(session)) {
                session.connection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            }
        } catch (HibernateException exc) {
            throw new DatasetException(exc);
        } catch (SQLException exc) {
            throw new DatasetException(exc);
        }
    }
}
