/*
 * Runs the server as a separate process to fill a Derby database, then runs the program again with
 * maintenance options. It checks the tables afterwards through JDBC.
 */
package at.draverel.esl.server;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

/**
 * The maintenance options of the program on a Derby database that the server made: they run while
 * the server is built, and then the program ends.
 */
public class DatabaseMaintenanceTest {

    /**
     * The first value that query gives.
     */
    static String query(String url, String query) throws Exception {
        // Connects as user esl and returns column one of the first row only.
        try (Connection connection = DriverManager.getConnection(url, "esl", "esl");
             ResultSet result = connection.createStatement().executeQuery(query)) {
            result.next();
            return result.getString(1);
        }
    }

    @Test
    public void cleanupCompressAndPurgeKeepTheConfigurationOnly() throws Throwable {
        ServerChain chain = new ServerChain();
        String url = "jdbc:derby:" + new File(chain.folder, "database").getPath();
        try {
            Process server = chain.startProgram();
            try {
                chain.call("POST", "/service/tasks/add.xml", "<tasks title=\"t\"><task label=\"B6001234\"><ping-task/></task></tasks>");
            } finally {
                server.destroy();
                server.waitFor();
            }
            Assert.assertEquals("1", query(url, "SELECT COUNT(*) FROM ESL_TRANSACTION"));
            // The query above opened the embedded database in this JVM; shutting it down lets the
            // child process open it.
            chain.releaseDerby();
            // Cleanup, full compression and purge run in one run; the program must exit with 0,
            // leave no transactions, and keep the three users.
            String output = chain.runProgram("--db-config", chain.databaseConfig.getPath(), "--cleanup-db", "--compress-db", "full", "--purge-db");
            Assert.assertEquals(output, 0, chain.code);
            Assert.assertEquals("0", query(url, "SELECT COUNT(*) FROM ESL_TRANSACTION"));
            Assert.assertEquals("3", query(url, "SELECT COUNT(*) FROM ESL_USER"));
        } finally {
            FileUtils.deleteQuietly(chain.folder);
        }
    }
}
