/*
 * Checks whether a Hibernate session is connected through the embedded Derby JDBC driver, by
 * comparing the driver name in the connection metadata with a fixed string.
 */
package at.draverel.esl.persistence.maintenance;

import com.google.common.base.Objects;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.hibernate.Session;

public class DatabaseUtils {

    private static final String DERBY_NAME = "Apache Derby Embedded JDBC Driver";

    public static boolean isDerbyDatabase(final Session session) throws SQLException {
        if (session != null) {
            Connection connection = session.connection();
            if (connection != null) {
                DatabaseMetaData metaData = connection.getMetaData();
                if (metaData != null) {
                    return Objects.equal(metaData.getDriverName(), DERBY_NAME);
                }
            }
        }
        // A null session, connection or metadata yields false instead of an exception.
        return false;
    }
}
