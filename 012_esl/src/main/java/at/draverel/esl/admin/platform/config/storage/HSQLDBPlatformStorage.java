/*
 * Persists backend tasks, key/value configuration and provisioning problems in three HSQLDB tables
 * over one JDBC connection. The constructor loads the driver and calls connect, which retries the
 * connection up to a timeout, creates any missing tables and prepares one statement per query into
 * shared fields. Every public storage method first calls reopenConnection, which runs a test query
 * and, if that fails, closes everything and connects again, replacing those prepared statements.
 * Parameterised statements are cleared after each use and result sets are closed, with close
 * errors swallowed, so each call starts from empty parameters.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.ProvisioningProblem;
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

public class HSQLDBPlatformStorage implements PlatformStorage {

  static ESLLogger logger = ESLLogger.getLogger(HSQLDBPlatformStorage.class);

  /**
   * Completely disables retrying on SQL connection failures.
   */
  private static final long DEFAULT_CONNECTION_TIMEOUT = -1;

  /**
   * Loaded by name in the constructor so DriverManager can resolve the jdbc:hsqldb connection
   * string; a missing class becomes an InitializationException.
   */
  private static final String JDBC_DRIVER_CLASS = "org.hsqldb.jdbc.JDBCDriver";
  private static final String CONNECTION_STRING = "jdbc:hsqldb:hsql://localhost/storage";
  private static final String USER = "SA";
  private static final String PASSWORD = "";

  private static final String TABLE_TASKS = "tasks";
  private static final String TABLE_CONFIGURATION = "configuration";
  private static final String TABLE_PROVISIONING_PROBLEMS = "provisioning_problems";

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

  private static final String COLUMN_CONFIGURATION_ID = "configuration_id";
  private static final String COLUMN_MESSAGE = "message";

  // Mode-Handling

  private boolean initMode = false;

  // SQL Statements

  private static final String CREATE_TASKS_TABLE =
      String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER GENERATED ALWAYS AS IDENTITY, %s VARCHAR(255) NOT NULL, %s VARCHAR(255), %s TIMESTAMP NOT NULL, %s TIMESTAMP, %s TIMESTAMP, %s INTEGER, PRIMARY KEY (%s))",
          TABLE_TASKS, COLUMN_ID, COLUMN_TASK_NAME, COLUMN_ARGUMENTS, COLUMN_CREATE_TIME, COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_STATUS, COLUMN_ID);
  /**
   * The UNIQUE key allows one row per configuration key; storeKey checks for an existing row
   * itself and then chooses update or insert.
   */
  private static final String CREATE_CONFIGURATION_TABLE =
      String.format("CREATE TABLE IF NOT EXISTS %s (%s VARCHAR(255) NOT NULL UNIQUE, %s VARCHAR(255), %s TIMESTAMP NOT NULL)",
          TABLE_CONFIGURATION, COLUMN_KEY, COLUMN_VALUE, COLUMN_UPDATE_TIME);
  /**
   * A problem row whose update_time is still null counts as new; updateProvisioningProblems fills
   * that column in to retire the row.
   */
  private static final String CREATE_PROVISIONING_PROBLEMS_TABLE =
      String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER GENERATED ALWAYS AS IDENTITY, %s VARCHAR(255), %s VARCHAR(1500), %s TIMESTAMP NOT NULL, %s TIMESTAMP)",
          TABLE_PROVISIONING_PROBLEMS, COLUMN_ID, COLUMN_CONFIGURATION_ID, COLUMN_MESSAGE, COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME);

  /**
   * Cheap probe used by isConnectionAlive; any SQLException from it, including a closed connection
   * or a missing tasks table, triggers a reconnect.
   */
  private static final String QUERY_CONNECTION_TEST = String.format("SELECT 1 FROM %s", TABLE_TASKS);
  /**
   * A task is pending while start_time is null; ordering by the identity id picks the oldest
   * pending one, e.g. with ids 3 and 5 pending it returns 3.
   */
  private static final String QUERY_NEXT_NEW_TASK = String.format("SELECT * FROM %s WHERE %s IS NULL ORDER BY %s LIMIT 1", TABLE_TASKS, COLUMN_START_TIME, COLUMN_ID);
  private static final String UPDATE_START_TIME = String.format("UPDATE %s SET %s = ? WHERE %s = ?", TABLE_TASKS, COLUMN_START_TIME, COLUMN_ID);
  private static final String UPDATE_END_TIME_AND_STATUS = String.format("UPDATE %s SET %s = ?, %s = ? WHERE %s = ?", TABLE_TASKS, COLUMN_END_TIME, COLUMN_STATUS, COLUMN_ID);
  private static final String INSERT_TASK = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", TABLE_TASKS, COLUMN_TASK_NAME, COLUMN_ARGUMENTS, COLUMN_CREATE_TIME);
  private static final String QUERY_TASKS = String.format("SELECT * FROM %s ORDER BY %s", TABLE_TASKS, COLUMN_ID);
  private static final String QUERY_TASK_BY_ID = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_TASKS, COLUMN_ID);

  private static final String QUERY_CONFIGURATION = String.format("SELECT * FROM %s ORDER BY %s", TABLE_CONFIGURATION, COLUMN_KEY);
  private static final String QUERY_CONFIGURATION_KEY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_CONFIGURATION, COLUMN_KEY);
  private static final String INSERT_CONFIGURATION = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", TABLE_CONFIGURATION, COLUMN_KEY, COLUMN_VALUE, COLUMN_UPDATE_TIME);
  private static final String UPDATE_CONFIGURATION = String.format("UPDATE %s SET %s = ?, %s = ? WHERE %s = ?", TABLE_CONFIGURATION, COLUMN_VALUE, COLUMN_UPDATE_TIME, COLUMN_KEY);

  private static final String INSERT_PROVISIONING_PROBLEM =
      String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", TABLE_PROVISIONING_PROBLEMS, COLUMN_CONFIGURATION_ID, COLUMN_MESSAGE, COLUMN_CREATE_TIME);
  private static final String UPDATE_PROVISIONING_PROBLEMS =
      String.format("UPDATE %s SET %s = ? WHERE %s IS NULL", TABLE_PROVISIONING_PROBLEMS, COLUMN_UPDATE_TIME, COLUMN_UPDATE_TIME);
  private static final String QUERY_NEW_PROVISIONING_PROBLEMS =
      String.format("SELECT * FROM %s WHERE %s IS NULL", TABLE_PROVISIONING_PROBLEMS, COLUMN_UPDATE_TIME);
  /**
   * The pattern is passed as a format argument, so String.format does not interpret its percent
   * sign and it reaches SQL as the LIKE wildcard, deleting every key that starts with
   * provisioning.
   */
  private static final String DELETE_PROVISIONING_CONFIGS = String.format("DELETE FROM %s WHERE %s LIKE '%s'", TABLE_CONFIGURATION, COLUMN_KEY, "provisioning.%");

  /**
   * The single connection that all prepared statements belong to; reopenConnection replaces it
   * when the probe fails.
   */
  private Connection connection;
  /**
   * Each statement field is reassigned by prepareStatements on every connect, so it is valid only
   * for the current connection.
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
  private PreparedStatement insertProvisioningProblem;
  private PreparedStatement updateProvisioningProblems;
  private PreparedStatement queryNewProvisioningProblems;
  private PreparedStatement deleteProvisioningConfigs;

  /**
   * Kept so reopenConnection can connect again to the same database.
   */
  private final String connectionString;

  /**
   * Uses the default timeout of -1, so the first failed attempt throws at once.
   */
  public HSQLDBPlatformStorage() throws InitializationException, SerializeException {
    this(CONNECTION_STRING, DEFAULT_CONNECTION_TIMEOUT);
  }

  public HSQLDBPlatformStorage(long connectionTimeout) throws InitializationException, SerializeException {
    this(CONNECTION_STRING, connectionTimeout);
  }

  /**
   * Failures are split by cause: a missing driver gives InitializationException, while a connect,
   * table or prepare failure gives SerializeException.
   */
  public HSQLDBPlatformStorage(String connectionString, long connectionTimeout) throws InitializationException, SerializeException {

    this.connectionString = connectionString;

    try {
      Class.forName(JDBC_DRIVER_CLASS);
    } catch (ClassNotFoundException exc) {
      throw new InitializationException(exc);
    }
    connection = connect(connectionString, connectionTimeout);
  }

  /**
   * Returns an open connection with tables created and all statement fields prepared, or throws
   * SerializeException.
   */
  private Connection connect(String connectionString, long connectionTimeout) throws SerializeException {
    Connection connection = null;
    boolean reconnect = true;
    long connectTime = System.currentTimeMillis();
    // Retries until a connection is established or the timeout has elapsed
    while (reconnect) {
      // The elapsed check runs before each attempt, so a failure throws only if the timeout was
      // already exceeded before that attempt; with -1 the first failure throws, with 5000 attempts
      // repeat back to back until more than 5000 ms have passed.
      reconnect = (System.currentTimeMillis() - connectTime) <= connectionTimeout;
      try {
        connection = DriverManager.getConnection(connectionString, USER, PASSWORD);
        reconnect = false;
      } catch (SQLException exc) {
        if (!reconnect) {
          throw new SerializeException("Could not connect to database");
        }
      }
    }
    // Tables are created before statements are prepared because every prepared statement names one
    // of them.
    try {
      createTables(connection);
      prepareStatements(connection);
    } catch (SQLException exc) {
      // The partly set up connection is closed here so a failed connect does not leave it open.
      closeConnection(connection);
      throw new SerializeException(exc);
    }
    return connection;
  }

  /**
   * CREATE TABLE IF NOT EXISTS leaves existing tables and their rows untouched, so this runs on
   * every reconnect without losing data.
   */
  private void createTables(Connection connection) throws SQLException {
    Statement statement = null;
    try {
      statement = connection.createStatement();
      statement.executeUpdate(CREATE_TASKS_TABLE);
      statement.executeUpdate(CREATE_CONFIGURATION_TABLE);
      statement.executeUpdate(CREATE_PROVISIONING_PROBLEMS_TABLE);
    } finally {
      closeStatement(statement);
    }
  }

  private void prepareStatements(Connection connection) throws SQLException {
    queryConnectionTest = connection.prepareStatement(QUERY_CONNECTION_TEST);
    queryNextNewTask = connection.prepareStatement(QUERY_NEXT_NEW_TASK);
    updateStartTime = connection.prepareStatement(UPDATE_START_TIME);
    updateEndTimeAndStatus = connection.prepareStatement(UPDATE_END_TIME_AND_STATUS);
    // RETURN_GENERATED_KEYS is what lets writeTask read the identity id back through
    // getGeneratedKeys.
    insertTask = connection.prepareStatement(INSERT_TASK, Statement.RETURN_GENERATED_KEYS);
    queryTasks = connection.prepareStatement(QUERY_TASKS);
    queryTaskById = connection.prepareStatement(QUERY_TASK_BY_ID);
    queryConfiguration = connection.prepareStatement(QUERY_CONFIGURATION);
    queryConfigurationKey = connection.prepareStatement(QUERY_CONFIGURATION_KEY);
    insertConfiguration = connection.prepareStatement(INSERT_CONFIGURATION);
    updateConfiguration = connection.prepareStatement(UPDATE_CONFIGURATION);
    insertProvisioningProblem = connection.prepareStatement(INSERT_PROVISIONING_PROBLEM);
    updateProvisioningProblems = connection.prepareStatement(UPDATE_PROVISIONING_PROBLEMS);
    queryNewProvisioningProblems = connection.prepareStatement(QUERY_NEW_PROVISIONING_PROBLEMS);
    deleteProvisioningConfigs = connection.prepareStatement(DELETE_PROVISIONING_CONFIGS);
  }

  /**
   * Reconnecting uses a timeout of 0, so attempts repeat only while the clock has not moved past
   * the starting millisecond; a database that stays down makes the calling method throw
   * SerializeException.
   */
  private void reopenConnection() throws SerializeException {
    if (!isConnectionAlive()) {
      shutdown();
      connection = connect(connectionString, 0L);
    }
  }

  /**
   * Returns false on any SQLException from the probe, including one raised because the statement
   * or connection is already closed.
   */
  private boolean isConnectionAlive() {
    ResultSet resultSet = null;
    try {
      resultSet = queryConnectionTest.executeQuery();
      return true;
    } catch (SQLException exc) {
      return false;
    } finally {
      closeResultSet(resultSet);
    }
  }

  /**
   * Inserts a new pending task and returns its generated id; start time, end time and status stay
   * null until queryNextTask and closeTask set them.
   */
  @Override
  public long insertTask(BackendTaskInfo taskInfo) throws SerializeException {
    reopenConnection();
    return writeTask(taskInfo);
  }

  /**
   * Claims the oldest pending task by stamping its start_time, so the next call returns a
   * different task or null. The returned object is read before the update, so its start time is
   * still null.
   */
  @Override
  public BackendTaskInfo queryNextTask() throws SerializeException {
    reopenConnection();
    BackendTaskInfo taskInfo = null;
    ResultSet resultSet = null;
    try {
      resultSet = queryNextNewTask.executeQuery();
      if (resultSet.next()) {
        taskInfo = readTask(resultSet);
        try {
          updateStartTime.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
          updateStartTime.setLong(2, taskInfo.getId());
          updateStartTime.executeUpdate();
        } finally {
          clearParameters(updateStartTime);
        }
      }
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      closeResultSet(resultSet);
    }
    return taskInfo;
  }

  /**
   * Stamps end_time and stores the status code; an unknown id updates no row and raises no error.
   */
  @Override
  public void closeTask(long id, BackendTaskStatus status) throws SerializeException {
    reopenConnection();
    try {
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
   * Returns all tasks, whether pending, running or closed, in id order; an empty table gives an
   * empty list.
   */
  @Override
  public List<BackendTaskInfo> queryTasks() throws SerializeException {
    reopenConnection();
    List<BackendTaskInfo> taskInfos = new ArrayList<>();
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
   * Returns null when no task has this id.
   */
  @Override
  public BackendTaskInfo queryTask(long id) throws SerializeException {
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
    return taskInfo;
  }

  /**
   * The TreeMap keeps keys sorted, matching the ORDER BY; an empty table gives an empty map.
   */
  @Override
  public Map<String, String> queryConfiguration() throws SerializeException {
    reopenConnection();
    Map<String, String> configuration = new TreeMap<>();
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
   * Returns null both for a missing key and for a key stored with a null value.
   */
  @Override
  public String queryKey(String key) throws SerializeException {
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
    return value;
  }

  /**
   * In initialization mode existing keys are never overwritten and only missing ones are inserted;
   * otherwise the value is upserted. E.g. with a=1 stored, storeKey("a", "2") keeps 1 in
   * initialization mode and writes 2 otherwise.
   */
  @Override
  public void storeKey(String key, String value) throws SerializeException {
    reopenConnection();
    boolean keyExists = keyExists(key);
    if (initMode && !keyExists) {
      insertKey(key, value);

    } else if (!initMode) {
      if (keyExists) {
        updateKey(key, value);
      } else {
        insertKey(key, value);
      }
    }
  }

  /**
   * New rows get the current create time and a null update_time, so they appear in
   * queryNewProvisioningProblems until updateProvisioningProblems runs.
   */
  @Override
  public void storeProvisioningProblem(String configurationId, String message) throws SerializeException {
    reopenConnection();
    try {
      insertProvisioningProblem.setString(1, configurationId);
      insertProvisioningProblem.setString(2, message);
      insertProvisioningProblem.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      insertProvisioningProblem.executeUpdate();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      clearParameters(insertProvisioningProblem);
    }
  }

  /**
   * Retires all new provisioning problems first, then deletes the provisioning configuration keys;
   * if the first step throws, the keys are kept.
   */
  @Override
  public void clearProvisioningEntries() throws SerializeException {
    updateProvisioningProblems();
    removeProvisioningConfigEntries();
  }

  private void removeProvisioningConfigEntries() throws SerializeException {
    reopenConnection();
    try {
      // This statement takes no parameters, so there is nothing to clear afterwards.
      deleteProvisioningConfigs.executeUpdate();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    }
  }

  /**
   * Gives every row whose update_time is null the same current timestamp; rows stamped earlier
   * keep their earlier time.
   */
  @Override
  public void updateProvisioningProblems() throws SerializeException {
    reopenConnection();
    try {
      updateProvisioningProblems.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      updateProvisioningProblems.executeUpdate();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      clearParameters(updateProvisioningProblems);
    }
  }

  /**
   * Lists only problems not yet retired; the query has no ORDER BY, so the order is whatever the
   * database returns.
   */
  @Override
  public List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException {
    reopenConnection();
    List<ProvisioningProblem> provisioningProblems = new ArrayList<>();
    ResultSet resultSet = null;
    try {
      resultSet = queryNewProvisioningProblems.executeQuery();
      while (resultSet.next()) {
        Long id = resultSet.getLong(COLUMN_ID);
        String configurationId = resultSet.getString(COLUMN_CONFIGURATION_ID);
        String message = resultSet.getString(COLUMN_MESSAGE);
        provisioningProblems.add(new ProvisioningProblem(id, configurationId, message));
      }
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      closeResultSet(resultSet);
    }
    return provisioningProblems;
  }

  /**
   * Closes the statements and then the connection, ignoring any SQLException; reopenConnection
   * also calls this before reconnecting.
   */
  @Override
  public void shutdown() {
    closeStatement(queryConnectionTest);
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

    closeStatement(insertProvisioningProblem);
    closeStatement(updateProvisioningProblems);
    closeStatement(queryNewProvisioningProblems);

    closeConnection(connection);
  }

  /**
   * Maps the current row of a tasks result set; the caller must already have moved the cursor onto
   * a row with next().
   */
  private BackendTaskInfo readTask(ResultSet resultSet) throws SQLException {

    long id = resultSet.getLong(COLUMN_ID);
    String taskName = resultSet.getString(COLUMN_TASK_NAME);
    String taskArguments = resultSet.getString(COLUMN_ARGUMENTS);
    DateTime createTime = toDateTime(resultSet.getTimestamp(COLUMN_CREATE_TIME));
    DateTime startTime = toDateTime(resultSet.getTimestamp(COLUMN_START_TIME));
    DateTime endTime = toDateTime(resultSet.getTimestamp(COLUMN_END_TIME));
    // getInt returns 0 for a null status column, as on tasks not yet closed, so valueOf receives 0
    // for those.
    BackendTaskStatus status = toStatus(resultSet.getInt(COLUMN_STATUS));

    return new BackendTaskInfo(id, taskName, taskArguments, createTime, startTime, endTime, status);
  }

  /**
   * Null timestamps stay null, e.g. the start and end time of a task not yet claimed.
   */
  private DateTime toDateTime(Timestamp time) {
    return time != null ? new DateTime(time.getTime()) : null;
  }

  private BackendTaskStatus toStatus(int status) {
    return BackendTaskStatus.valueOf(status);
  }

  /**
   * Only the name and arguments come from taskInfo; the stored create time is always the current
   * time.
   */
  private long writeTask(BackendTaskInfo taskInfo) throws SerializeException {

    try {
      insertTask.setString(1, taskInfo.getTaskName());
      insertTask.setString(2, taskInfo.getTaskArguments());
      insertTask.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      insertTask.executeUpdate();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      clearParameters(insertTask);
    }

    ResultSet resultSet = null;
    try {
      // The generated-key result is read by the id column; if it has no row, the method throws
      // below instead of returning an id.
      resultSet = insertTask.getGeneratedKeys();
      if (resultSet.next()) {
        return resultSet.getLong(COLUMN_ID);
      }
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      closeResultSet(resultSet);
    }

    throw new SerializeException("Task insert returns without generated ID");
  }

  /**
   * Shares its prepared statement with queryKey and clears the parameters afterwards, so neither
   * call sees a key left over from the other.
   */
  private boolean keyExists(String key) throws SerializeException {
    ResultSet resultSet = null;
    try {
      queryConfigurationKey.setString(1, key);
      resultSet = queryConfigurationKey.executeQuery();
      return resultSet.next();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      clearParameters(queryConfigurationKey);
      closeResultSet(resultSet);
    }
  }

  /**
   * Insert path of storeKey; a key that is already present violates the UNIQUE constraint and
   * surfaces as SerializeException.
   */
  private void insertKey(String key, String value) throws SerializeException {
    try {
      insertConfiguration.setString(1, key);
      insertConfiguration.setString(2, value);
      insertConfiguration.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      insertConfiguration.executeUpdate();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      clearParameters(insertConfiguration);
    }
  }

  /**
   * Parameter order follows UPDATE_CONFIGURATION: the value, then the update time, then the key
   * used in the WHERE clause.
   */
  private void updateKey(String key, String value) throws SerializeException {
    try {
      updateConfiguration.setString(1, value);
      updateConfiguration.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      updateConfiguration.setString(3, key);
      updateConfiguration.executeUpdate();
    } catch (SQLException exc) {
      throw new SerializeException(exc);
    } finally {
      clearParameters(updateConfiguration);
    }
  }

  /**
   * Tolerates null and ignores SQLException, so cleanup in finally blocks cannot replace the
   * exception that is already propagating.
   */
  private void closeStatement(Statement statement) {
    if (statement != null) {
      try {
        statement.close();
      } catch (SQLException ignore) {
      }
    }
  }

  /**
   * Resets bound values so the next use of the shared statement starts with no leftover
   * parameters.
   */
  private void clearParameters(PreparedStatement preparedStatement) {
    if (preparedStatement != null) {
      try {
        preparedStatement.clearParameters();
      } catch (SQLException ignore) {

      }
    }
  }

  /**
   * Tolerates a null result set left by a query that threw before returning one.
   */
  private void closeResultSet(ResultSet resultSet) {
    if (resultSet != null) {
      try {
        resultSet.close();
      } catch (SQLException ignore) {
      }
    }
  }

  /**
   * Tolerates null and ignores close errors; connect also uses it to discard a connection it
   * failed to set up.
   */
  private void closeConnection(Connection connection) {
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException ignore) {
      }
    }
  }

  /**
   * Read by storeKey on each call, so the mode affects only storeKey calls made after it is set.
   */
  @Override
  public void setInitializationMode(boolean initMode) {
    this.initMode = initMode;
  }

}
