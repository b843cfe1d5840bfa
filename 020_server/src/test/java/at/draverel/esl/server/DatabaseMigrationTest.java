/*
 * Fills a Derby database through a running server, adding user anna and reading the database id.
 * It then empties the PostgreSQL database and rewrites the Derby database config for PostgreSQL.
 * Next it runs the program with --migrate-db, which reads the Derby config as the source and
 * writes into PostgreSQL. Finally it checks that anna and the database id arrived.
 */
package at.draverel.esl.server;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

/**
 * --migrate-db from a Derby database that the server made into PostgreSQL. It needs a PostgreSQL
 * server on 127.0.0.1:5432 with the role esl (password esl; a superuser, since the migration turns
 * the tables' foreign key triggers off) and its database esl, which it empties.
 */
public class DatabaseMigrationTest {

    private static final String POSTGRESQL = "jdbc:postgresql://127.0.0.1:5432/esl";

    @Test
    public void derbyDatabaseMovesIntoPostgreSQL() throws Throwable {
        ServerChain derby = new ServerChain();
        File postgresql = new File(derby.folder, "postgresql.xml");
        try {
            Process server = derby.startProgram();
            String databaseId;
            try {
                // Copies the admin's stored password hash, so the new user anna is stored with an
                // existing hash.
                String hash = derby.call("GET", "/service/user/1.xml", null).replaceAll("(?s).*<PasswordHash>([^<]+)<.*", "$1");
                derby.call("POST", "/service/user/store.xml", "<UserList><User><Username>anna</Username><Role>USER</Role><PasswordHash>"
                        + hash + "</PasswordHash></User></UserList>");
                // The leading "+" sends the call to the Jersey API, whose status answer carries
                // the database id.
                databaseId = derby.call("GET", "+/service/status", null).replaceAll("(?s).*\"database-id\" value=\"([^\"]+)\".*", "$1");
            } finally {
                server.destroy();
                server.waitFor();
            }
            try (Connection connection = DriverManager.getConnection(POSTGRESQL, "esl", "esl")) {
                // Drops and recreates the public schema, so the migration writes into an empty
                // database.
                connection.createStatement().execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
            }
            // The PostgreSQL config is the Derby one with the driver, JDBC URL and Hibernate
            // dialect replaced.
            FileUtils.write(postgresql, FileUtils.readFileToString(derby.databaseConfig, "UTF-8")
                    .replace("org.apache.derby.jdbc.EmbeddedDriver", "org.postgresql.Driver")
                    .replaceAll("jdbc:derby:[^<]+", POSTGRESQL).replace("DerbyDialect", "PostgreSQLDialect"), "UTF-8");
            // --db-config names the target, and --migrate-db-config names the Derby source.
            String output = derby.runProgram("--db-config", postgresql.getPath(), "--migrate-db", "--migrate-db-config", derby.databaseConfig.getPath());
            Assert.assertEquals(output, 0, derby.code);
            Assert.assertEquals("1", DatabaseMaintenanceTest.query(POSTGRESQL, "SELECT COUNT(*) FROM esl_user WHERE username = 'anna'"));
            // The migrated database keeps the id of the source instead of getting a new one.
            Assert.assertEquals(databaseId, DatabaseMaintenanceTest.query(POSTGRESQL, "SELECT database_id FROM esl_database_identifier"));
        } finally {
            FileUtils.deleteQuietly(derby.folder);
        }
    }
}
