/*
 * Keeps backend tasks and key/value configuration in two tables on an HSQLDB server reached over
 * JDBC, behind the AccessPointStorage interface. The constructor loads the driver and calls
 * connect, which opens the shared connection, creates missing tables and prepares one reusable
 * statement per query. Each public operation except shutdown first calls reopenConnection, which
 * runs a probe query and, if it fails, closes everything and reconnects. A task row gets its
 * create time from insertTask, its start time when queryNextTask hands it out, and its end time
 * and status from closeTask. storeKey either updates an existing configuration key or inserts a
 * new one.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * Implements the backend access point storage using HSQLDB.
 */
public class HSQLDBAccessPointStorage implements AccessPointStorage {

    static ESLLogger logger = ESLLogger.getLogger(HSQLDBAccessPointStorage.class);

    /**
     * Loaded by name in the constructor so that DriverManager can find the HSQLDB driver before
     * connect runs.
     */
    private static final String JDBC_DRIVER_CLASS = "org.hsqldb.jdbc.JDBCDriver";
    /**
     * Server mode on the local host, so a running HSQLDB server must serve the database named
     * storage.
     */
    private static final String CONNECTION_STRING = "jdbc:hsqldb:hsql://localhost/storage";
    private static final String USER = "SA";
    private static final String PASSWORD = "";
    private static final String TABLE_TASKS = "tasks";
    private static final String TABLE_CONFIGURATION = "configuration";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TASK_NAME = "task_name";
    private static final String COLUMN_ARGUMENTS = "arguments";
    private static final String COLUMN_CREATE_TIME = "create_time";
    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_END_TIME = "end_time";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_UPDATE_TIME = "update_time";
    /**
     * The id is an identity column generated by the database and is the primary key; only
     * task_name and create_time are required, so start_time, end_time and status stay null until
     * the task is handed out and closed. IF NOT EXISTS lets connect run this again on every
     * reconnect without failing.
     */
    private static final String CREATE_TASKS_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER GENERATED ALWAYS AS IDENTITY, %s VARCHAR(255) NOT NULL, %s VARCHAR(255), %s TIMESTAMP NOT NULL, %s TIMESTAMP, %s TIMESTAMP, %s INTEGER, PRIMARY KEY (%s))", TABLE_TASKS, COLUMN_ID, COLUMN_TASK_NAME, COLUMN_ARGUMENTS, COLUMN_CREATE_TIME, COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_STATUS, COLUMN_ID);
    /**
     * The UNIQUE constraint keeps one row per key, which queryKey and keyExists rely on when they
     * read only the first row.
     */
    private static final String CREATE_CONFIGURATION_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s VARCHAR(255) NOT NULL UNIQUE, %s VARCHAR(255), %s TIMESTAMP NOT NULL)", TABLE_CONFIGURATION, COLUMN_KEY, COLUMN_VALUE, COLUMN_UPDATE_TIME);
    /**
     * Used only to see whether the query executes; an empty tasks table still counts as a live
     * connection.
     */
    private static final String QUERY_CONNECTION_TEST = String.format("SELECT 1 FROM %s", TABLE_TASKS);
    /**
     * A null start time marks a task not yet handed out; ordering by id and taking one row yields
     * the oldest pending task.
     */
    private static final String QUERY_NEXT_NEW_TASK = String.format("SELECT * FROM %s WHERE %s IS NULL ORDER BY %s LIMIT 1", TABLE_TASKS, COLUMN_START_TIME, COLUMN_ID);
    private static final String UPDATE_START_TIME = String.format("UPDATE %s SET %s = ? WHERE %s = ?", TABLE_TASKS, COLUMN_START_TIME, COLUMN_ID);
    private static final String UPDATE_END_TIME_AND_STATUS = String.format("UPDATE %s SET %s = ?, %s = ? WHERE %s = ?", TABLE_TASKS, COLUMN_END_TIME, COLUMN_STATUS, COLUMN_ID);
    /**
     * The id is omitted so the identity column fills it, and the other timestamps and status stay
     * null.
     */
    private static final String INSERT_TASK = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", TABLE_TASKS, COLUMN_TASK_NAME, COLUMN_ARGUMENTS, COLUMN_CREATE_TIME);
    private static final String QUERY_TASKS = String.format("SELECT * FROM %s ORDER BY %s", TABLE_TASKS, COLUMN_ID);
    private static final String QUERY_TASK_BY_ID = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_TASKS, COLUMN_ID);
    private static final String QUERY_CONFIGURATION = String.format("SELECT * FROM %s ORDER BY %s", TABLE_CONFIGURATION, COLUMN_KEY);
    private static final String QUERY_CONFIGURATION_KEY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_CONFIGURATION, COLUMN_KEY);
    private static final String INSERT_CONFIGURATION = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", TABLE_CONFIGURATION, COLUMN_KEY, COLUMN_VALUE, COLUMN_UPDATE_TIME);
    private static final String UPDATE_CONFIGURATION = String.format("UPDATE %s SET %s = ?, %s = ? WHERE %s = ?", TABLE_CONFIGURATION, COLUMN_VALUE, COLUMN_UPDATE_TIME, COLUMN_KEY);

    /**
     * Replaced whenever reopenConnection reconnects; every prepared statement below belongs to
     * this connection.
     */
    private Connection connection;

    /**
     * Prepared statements are bound to the connection that created them, so connect prepares them
     * anew after each reconnect.
     */
    private PreparedStatement queryConnectionTest;
    private PreparedStatement queryNextNewTask;
    private PreparedStatement updateStartTime;
    private PreparedStatement updateEndTimeAndStatus;
    private PreparedStatement insertTask;
    private PreparedStatement queryTasks;
    private PreparedStatement queryTaskById;
    private PreparedStatement queryConfiguration;
    private PreparedStatement queryConfigurationKey;
    private PreparedStatement insertConfiguration;
    private PreparedStatement updateConfiguration;

    /**
     * Creates the access point storage and establishes a connection to the database.
     *
     * @throws InitializationException if the HSQLDB driver could not be loaded
     * @throws SerializeException      if no connection to the HSQLDB server could be established
     */
    public HSQLDBAccessPointStorage() throws InitializationException, SerializeException {

        try {
            // Loading the class registers the driver with DriverManager; without it getConnection
            // would find no driver for the URL.
            Class.forName(JDBC_DRIVER_CLASS);
        } catch (ClassNotFoundException exc) {
            // HSQLDB driver not found on classpath
            throw new InitializationException(exc);
        }

        // Connect to HSQLDB server
        connection = connect();
    }

    /**
     * Connects to the HSQLDB server.
     */
    private Connection connect() throws SerializeException {

        Connection connection;

        // Connect to HSQLDB server
        try {
            // On failure only a fixed message is passed on and the SQLException itself is dropped.
            connection = DriverManager.getConnection(CONNECTION_STRING, USER, PASSWORD);
        } catch (SQLException exc) {
            throw new SerializeException("Could not connect to database");
        }

        try {

            // Create database tables
            createTables(connection);

            // Prepare statements
            prepareStatements(connection);

        } catch (SQLException exc) {
            // The connection is closed before rethrowing so that a connection whose tables or
            // statements could not be set up is not left open.
            closeConnection(connection);
            throw new SerializeException(exc);
        }

        return connection;
    }

    /**
     * Creates the database tables if needed.
     */
    private void createTables(Connection connection) throws SQLException {
        Statement statement = null;
        try {
            // A plain statement suffices for the fixed DDL; it is closed in the finally block even
            // when the second CREATE fails.
            statement = connection.createStatement();
            // Create tables
            statement.executeUpdate(CREATE_TASKS_TABLE);
            statement.executeUpdate(CREATE_CONFIGURATION_TABLE);
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Prepares the reusable statements.
     */
    private void prepareStatements(Connection connection) throws SQLException {
        // The probe statement is prepared first, so after any partial failure later in this method
        // it already belongs to the new (closed) connection and the next probe fails, triggering
        // another reconnect.
        queryConnectionTest = connection.prepareStatement(QUERY_CONNECTION_TEST);
        queryNextNewTask = connection.prepareStatement(QUERY_NEXT_NEW_TASK);
        updateStartTime = connection.prepareStatement(UPDATE_START_TIME);
        updateEndTimeAndStatus = connection.prepareStatement(UPDATE_END_TIME_AND_STATUS);
        // RETURN_GENERATED_KEYS lets writeTask read the identity id of the row it just inserted.
        insertTask = connection.prepareStatement(INSERT_TASK, Statement.RETURN_GENERATED_KEYS);
        queryTasks = connection.prepareStatement(QUERY_TASKS);
        queryTaskById = connection.prepareStatement(QUERY_TASK_BY_ID);
        queryConfiguration = connection.prepareStatement(QUERY_CONFIGURATION);
        queryConfigurationKey = connection.prepareStatement(QUERY_CONFIGURATION_KEY);
        insertConfiguration = connection.prepareStatement(INSERT_CONFIGURATION);
        updateConfiguration = connection.prepareStatement(UPDATE_CONFIGURATION);
    }

    /**
     * Reopens the connection if it is not alive anymore.
     */
    private void reopenConnection() throws SerializeException {
        // If connect throws here, the fields still hold closed statements, so the next call's
        // probe fails again and the reconnect is retried.
        if (!isConnectionAlive()) {
            shutdown();
            connection = connect();
        }
    }

    /**
     * Checks if the database connection to the HSQLDB server is still alive.
     */
    private boolean isConnectionAlive() {
        ResultSet resultSet = null;
        try {
            // No rows are read; a thrown SQLException is the only signal of a dead connection.
            resultSet = queryConnectionTest.executeQuery();
            return true;
        } catch (SQLException exc) {
            // Connection lost
            return false;
        } finally {
            closeResultSet(resultSet);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long insertTask(BackendTaskInfo taskInfo) throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        // Insert task
        return writeTask(taskInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BackendTaskInfo queryNextTask() throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        BackendTaskInfo taskInfo = null;
        ResultSet resultSet = null;

        try {

            // The row is read before its start time is set, so the returned task info carries a
            // null start time.
            resultSet = queryNextNewTask.executeQuery();
            if (resultSet.next()) {
                taskInfo = readTask(resultSet);

                // Set task start time
                try {
                    updateStartTime.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                    updateStartTime.setLong(2, taskInfo.getId());
                    // Marks the task as handed out so the next call of this method skips it and
                    // returns the next pending id.
                    updateStartTime.executeUpdate();
                } finally {
                    // Runs in finally so the next use of the shared statement starts with no bound
                    // values, even after a failed update.
                    clearParameters(updateStartTime);
                }
            }
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            closeResultSet(resultSet);
        }

        // Null when no task with a null start time exists.
        return taskInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeTask(long id, BackendTaskStatus status) throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        try {
            // Parameter order matches UPDATE_END_TIME_AND_STATUS: end time, status code, then id.
            // An unknown id updates zero rows and raises no error.
            updateEndTimeAndStatus.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            updateEndTimeAndStatus.setInt(2, status.getCode());
            updateEndTimeAndStatus.setLong(3, id);
            updateEndTimeAndStatus.executeUpdate();
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            clearParameters(updateEndTimeAndStatus);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BackendTaskInfo> queryTasks() throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        // Rows arrive ordered by id; with no tasks an empty list is returned, not null.
        List<BackendTaskInfo> taskInfos = new ArrayList<BackendTaskInfo>();
        ResultSet resultSet = null;

        try {
            resultSet = queryTasks.executeQuery();
            while (resultSet.next()) {
                BackendTaskInfo taskInfo = readTask(resultSet);
                taskInfos.add(taskInfo);
            }
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            closeResultSet(resultSet);
        }

        return taskInfos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BackendTaskInfo queryTask(long id) throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        BackendTaskInfo taskInfo = null;
        ResultSet resultSet = null;

        try {
            queryTaskById.setLong(1, id);

            resultSet = queryTaskById.executeQuery();
            if (resultSet.next()) {
                taskInfo = readTask(resultSet);
            }
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            clearParameters(queryTaskById);
            closeResultSet(resultSet);
        }

        // Null when no task has the given id.
        return taskInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> queryConfiguration() throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        // The TreeMap keeps keys sorted by their natural order, matching the ORDER BY of the
        // query; a null value is stored as a null entry.
        Map<String, String> configuration = new TreeMap<String, String>();
        ResultSet resultSet = null;

        try {
            resultSet = queryConfiguration.executeQuery();
            while (resultSet.next()) {
                String key = resultSet.getString(COLUMN_KEY);
                String value = resultSet.getString(COLUMN_VALUE);
                configuration.put(key, value);
            }
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            closeResultSet(resultSet);
        }

        return configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String queryKey(String key) throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        String value = null;
        ResultSet resultSet = null;

        try {
            queryConfigurationKey.setString(1, key);

            resultSet = queryConfigurationKey.executeQuery();
            if (resultSet.next()) {
                value = resultSet.getString(COLUMN_VALUE);
            }
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            clearParameters(queryConfigurationKey);
            closeResultSet(resultSet);
        }

        // Null both when the key is absent and when its stored value is null, so callers cannot
        // tell these apart.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeKey(String key, String value) throws SerializeException {

        // Reopen connection if neccessary
        reopenConnection();

        // Existence check and write are two separate statements; if the key appears in between,
        // the insert violates the UNIQUE constraint and fails with a SerializeException.
        if (keyExists(key)) {
            updateKey(key, value);
        } else {
            insertKey(key, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown() {
        // Close statements
        closeStatement(queryConnectionTest);
        // closeStatement ignores null fields and close errors, so shutdown also works after a
        // connect that never prepared all statements.
        closeStatement(queryNextNewTask);
        closeStatement(updateStartTime);
        closeStatement(updateEndTimeAndStatus);
        closeStatement(insertTask);
        closeStatement(queryTasks);
        closeStatement(queryTaskById);
        closeStatement(queryConfiguration);
        closeStatement(queryConfigurationKey);
        closeStatement(insertConfiguration);
        closeStatement(updateConfiguration);

        // Close database connection
        closeConnection(connection);
    }

    /**
     * Reads the task info from the result set.
     */
    private BackendTaskInfo readTask(ResultSet resultSet) throws SQLException {

        // Columns are read by name, so the order of columns returned by SELECT * does not matter.
        long id = resultSet.getLong(COLUMN_ID);
        String taskName = resultSet.getString(COLUMN_TASK_NAME);
        String taskArguments = resultSet.getString(COLUMN_ARGUMENTS);
        DateTime createTime = toDateTime(resultSet.getTimestamp(COLUMN_CREATE_TIME));
        DateTime startTime = toDateTime(resultSet.getTimestamp(COLUMN_START_TIME));
        DateTime endTime = toDateTime(resultSet.getTimestamp(COLUMN_END_TIME));
        // getInt returns 0 for a SQL null, so a task that has not been closed passes 0 to
        // toStatus.
        BackendTaskStatus status = toStatus(resultSet.getInt(COLUMN_STATUS));

        return new BackendTaskInfo(id, taskName, taskArguments, createTime, startTime, endTime, status);
    }

    /**
     * Transforms a timestamp to a DateTime.
     *
     * @param time the time stamp
     * @return the according DateTime or null
     */
    private DateTime toDateTime(Timestamp time) {
        // Null-safe: unset start or end times stay null. The DateTime is built from epoch
        // milliseconds in the JVM default time zone.
        return time != null ? new DateTime(time.getTime()) : null;
    }

    /**
     * Transforms an integer status code to a task status.
     *
     * @param status the status code
     * @return the according status
     */
    private BackendTaskStatus toStatus(int status) {
        // The integer is the same code closeTask stores via getCode.
        return BackendTaskStatus.valueOf(status);
    }

    /**
     * Inserts a new task info into the tasks table.
     *
     * @return the ID of the inserted task
     */
    private long writeTask(BackendTaskInfo taskInfo) throws SerializeException {

        try {
            insertTask.setString(1, taskInfo.getTaskName());
            insertTask.setString(2, taskInfo.getTaskArguments());
            // The create time comes from the JVM clock, not from the database server.
            insertTask.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            insertTask.executeUpdate();
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            // Clearing parameters leaves the generated keys of the last execution readable below.
            clearParameters(insertTask);
        }

        ResultSet resultSet = null;
        try {
            resultSet = insertTask.getGeneratedKeys();
            if (resultSet.next()) {
                // The generated key is looked up by the id column name; only the first key row is
                // used.
                return resultSet.getLong(COLUMN_ID);
            }
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            closeResultSet(resultSet);
        }

        // Reached only when the insert succeeded but returned no generated key row.
        throw new SerializeException("Task insert returns without generated ID");
    }

    /**
     * Returns if a key already exists in the configuration table.
     */
    private boolean keyExists(String key) throws SerializeException {
        ResultSet resultSet = null;

        try {
            queryConfigurationKey.setString(1, key);

            resultSet = queryConfigurationKey.executeQuery();
            // True when at least one row matches; the UNIQUE constraint means at most one can.
            return resultSet.next();
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            clearParameters(queryConfigurationKey);
            closeResultSet(resultSet);
        }
    }

    /**
     * Inserts a new key to the configuration table.
     */
    private void insertKey(String key, String value) throws SerializeException {

        try {
            insertConfiguration.setString(1, key);
            insertConfiguration.setString(2, value);
            // Parameter order matches INSERT_CONFIGURATION: key, value, then update time.
            insertConfiguration.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            insertConfiguration.executeUpdate();
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            clearParameters(insertConfiguration);
        }
    }

    /**
     * Updates an existing key in the configuration table.
     */
    private void updateKey(String key, String value) throws SerializeException {

        try {
            updateConfiguration.setString(1, value);
            updateConfiguration.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            // Parameter order matches UPDATE_CONFIGURATION: the value and update time come first
            // and the key is bound last in the WHERE clause.
            updateConfiguration.setString(3, key);
            updateConfiguration.executeUpdate();
        } catch (SQLException exc) {
            throw new SerializeException(exc);
        } finally {
            clearParameters(updateConfiguration);
        }
    }


    /**
     * Closes a statement.
     */
    private void closeStatement(Statement statement) {

        // Close errors are swallowed so that cleanup in a finally block cannot hide the original
        // exception or stop shutdown from closing the remaining statements.
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException ignore) {
            }
        }
    }

    /**
     * Clears the parameters from a prepared statement.
     */
    private void clearParameters(PreparedStatement preparedStatement) {
        // Failures are ignored for the same reason as in closeStatement; a null statement is
        // skipped.
        if (preparedStatement != null) {
            try {
                preparedStatement.clearParameters();
            } catch (SQLException ignore) {
            }
        }
    }

    /**
     * Closes a result set.
     */
    private void closeResultSet(ResultSet resultSet) {

        // Null check covers queries that threw before a result set was assigned.
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException ignore) {
            }
        }
    }

    /**
     * Closes a connection.
     */
    private void closeConnection(Connection connection) {

        // Also used on a connection that failed during setup in connect, before it is stored in
        // the field.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignore) {
            }
        }
    }
}
