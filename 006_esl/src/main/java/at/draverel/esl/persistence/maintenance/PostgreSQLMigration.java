/*
 * Switches all PostgreSQL triggers off and back on for each table in the destination database,
 * giving DatabaseMigration its hooks for disabling and re-enabling constraints during a migration.
 * Both hooks delegate to one routine that lists tables through JDBC metadata and runs one ALTER
 * TABLE per table inside a single transaction. In PostgreSQL, TRIGGER ALL also covers the internal
 * triggers that enforce foreign keys.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.toolkit.InitializationException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;

public class PostgreSQLMigration extends DatabaseMigration {

    private static final String DISABLE_TRIGGER_FORMAT_STRING = "ALTER TABLE %s DISABLE TRIGGER ALL";
    private static final String ENABLE_TRIGGER_FORMAT_STRING = "ALTER TABLE %s ENABLE TRIGGER ALL";

    public PostgreSQLMigration(SessionFactory destinationSessionFactory, SessionFactory sourceSessionFactory)
            throws InitializationException {
        super(destinationSessionFactory,sourceSessionFactory);
    }

    @Override
    protected void disableConstraints(SessionFactory destinationSessionFactory) throws HibernateException, SQLException {
        updateConstraints(false,destinationSessionFactory);
    }

    private void updateConstraints(boolean enable, SessionFactory destinationSessionFactory) throws HibernateException, SQLException {
        Session session = destinationSessionFactory.openSession();
        try  {
            // Null catalog, schema and name patterns match everything; the type filter keeps only
            // ordinary tables, so views are skipped.
            ResultSet tables = session.connection().getMetaData().getTables(null, null, null, new String[]{"TABLE"});
            session.beginTransaction();
            while(tables.next()) {
                // Column 2 is TABLE_SCHEM and column 3 is TABLE_NAME. Both are inserted into the
                // statement as quoted identifiers, the name qualified by its schema.
                String schemaName = tables.getString(2);
                String tableName = quoteIdentifier(tables.getString(3));
                if (schemaName != null) {
                    tableName = quoteIdentifier(schemaName) + "." + tableName;
                }
                // For schema public and table order this builds ALTER TABLE "public"."order"
                // DISABLE TRIGGER ALL.
                SQLQuery disableTriggerQuery = session.createSQLQuery(String.format(enable ? ENABLE_TRIGGER_FORMAT_STRING :
                        DISABLE_TRIGGER_FORMAT_STRING, tableName));
                disableTriggerQuery.executeUpdate();
            }
            // One commit applies every table's change together; any failure rolls all of them back
            // and rethrows the original exception.
            session.getTransaction().commit();
        } catch (HibernateException exc) {
            session.getTransaction().rollback();
            throw exc;
        } catch (SQLException exc) {
            session.getTransaction().rollback();
            throw exc;
        } finally {
            session.close();
        }
    }

    @Override
    protected void enableConstraints(SessionFactory destinationSessionFactory) throws HibernateException, SQLException {
        updateConstraints(true,destinationSessionFactory);
    }

    private static String quoteIdentifier(String identifier) {
        // Embedded quotes are doubled, so a"b becomes "a""b", keeping the name one identifier.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

}
