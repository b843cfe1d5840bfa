package at.draverel.esl.configuration;

import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.core.ESLSystemDefaults;
import at.draverel.esl.persistence.maintenance.CompressType;
import at.draverel.esl.wireless.SyncProfile;

import org.apache.commons.lang.SystemUtils;

/**
 * Every setting is a static volatile field, so a value written by one thread is seen by later
 * reads in other threads. Reads of separate fields are not atomic together, so a reader can see a
 * mix of old and new values across related settings, such as the two ends of the local port range.
 */
public class Config {

    /**
     * Lower end of the local port range; the upper end is lancomLastLocalPort. With the defaults,
     * 7353 through 7999 gives 647 ports if both ends are inclusive. The same number, 7353, is also
     * the default thin controller port.
     */
    private static volatile int lancomInitialLocalPort = 7353;

    /**
     * Keep this at or above lancomInitialLocalPort, or the range between the two is empty.
     */
    private static volatile int lancomLastLocalPort = 7999;

    private static volatile String lancomUsername = "root";

    private static volatile String lancomPassword = "";

    private static volatile int lancomReadTimeoutInMilliseconds = 400;

    /**
     * Counted together with the 400 ms read timeout. Five full timeouts add up to 2000 ms of
     * waiting.
     */
    private static volatile int lancomMaxTimeouts = 5;

    private static volatile int lancomDiscoveryDurationInSeconds = 4;

    /**
     * With the defaults, discovery runs for 4 seconds once every 120 seconds.
     */
    private static volatile int lancomDiscoveryIntervalInSeconds = 120;

    /**
     * Default of 60 seconds between initialisation attempts.
     */
    private static volatile int lancomInitRetryIntervalInSeconds = 60;

    private static volatile boolean lancomDiscoveryEnabled = true;

    private static volatile boolean lancomUseTcpThinMode = false;
    /**
     * Defaults to false, like lancomUseTcpThinMode above.
     */
    private static volatile boolean lancomUseTcpThinOutboundMode = false;

    /**
     * The timeout value in seconds after which data (e.g. Wi-Fi settings) discovered from an AP should be discarded
     */
    private static volatile int accessPointDiscoveredDataTimeout = 30;

    /**
     * The amount of seconds the client should wait for the reload page to be accessible before starting to reload it
     */
    private static volatile int clientReloadSleepTimeInSeconds = 5;
    /**
     * The amount of seconds the server should wait before reloading the client
     */
    private static volatile int serverReloadSleepTimeInSeconds = 5;
    /**
     * The amount of days update status entries older than the specified age in this setting are considered obsolete and are removed.
     */
    private static volatile int cleanupUpdateStatusAfterDays = 60;
    /**
     * The amount of days label info entries older than the specified age in this setting are considered obsolete and are removed.
     */
    private static volatile int cleanupLabelInfoHistoryAfterDays = 3;
    /**
     * The amount of days label event entries older than the specified age in this setting are considered obsolete and are removed.
     */
    private static int cleanupLabelEventsAfterDays = 60;
    /**
     * The amount of days archive TaskEntity entries older than the specified age in this setting are considered obsolete and are removed.
     */
    private static volatile int cleanupArchiveTasksAfterDays = 30;
    /**
     * The amount of days battery replacement entries older than the specified age in this setting are considered obsolete and are removed.
     */
    private static volatile int cleanupBatteryReplacementAfterDays = 60;

    /**
     * The amount of days label import entries older than the specified age in this setting are considered obsolete and are removed.
     */
    private static volatile int cleanupImportAfterDays = 60;

    /**
     * If enabled the info about archive tasks will be ignored by update status queries, which may increase the processing speed significantly on larger databases
     */
    private static volatile boolean ignoreArchiveTasksForUpdateStatusQueries = true;

    /**
     * Defines how many records are deleted per batch during cleanup procedures
     */
    private static volatile int cleanupBatchSize = 1000;

    /**
     * Defines how many records are deleted by all parallel cleanup tasks
     */
    private static volatile int cleanupMaxRecords = 10000;

    /**
     * Defines how many label info history records are deleted
     */
    private static volatile int cleanupMaxLabelHistoryRecords = 100000;

    /**
     * The path where XSL templates used for conversions are located. <br/>
     * Launching multiple clients on the same machine uses this setting to locate resources, resulting in
     * multiple clients using the same resources. <br/>
     * To separate defs for different clients use an absolute path in this setting.
     */
    private static volatile String templatePath = "data/template";

    /**
     * The path where font files used for conversions are located. <br/>
     * To separate defs for different clients use an absolute path in this setting.
     */
    private static volatile String fontsPath = "data/fonts";

    /**
     * The path where the client looks for automatically loaded license files. <br/>
     * To separate defs for different clients use an absolute path in this setting.
     */
    private static volatile String licenseImportPath = "data/licenses";

    /**
     * The path where the server looks for firmware files
     */
    private static volatile String firmwarePath = "data/firmware";

    /**
     * Defaults to true.
     */
    private static volatile boolean useSecureTemplateProcessing = true;

    /**
     * How many records are viewable per page in a list view
     */
    private static volatile int recordsPerPage = 250;

    /**
     * If > 0 in hours, display will be automatically refreshed with all stored images of this label type
     */
    private static volatile int automaticDisplayRefreshAfterHours = 0;

    /**
     * All label of this type will be automatically refreshed
     */
    private static volatile String automaticDisplayRefreshLabelTypes = "";

    /**
     * All label with of this tag will be automatically refreshed
     */
    private static volatile String automaticDisplayRefreshTags = "";

    /**
     * Set the amount of retries when sending update commands to access points
     */
    private static volatile int transmissionRetriesCount = 5;

    /**
     * Seconds between retries when sending updates failed on the first attempt
     */
    private static volatile int transmissionRetryDelaySeconds = 0;

    /**
     * If enabled new update tasks for a label replace any waiting task for the same label (= last sent image wins)
     */
    private static volatile boolean replaceWaitingTasks = true;

    /**
     * If enabled the server data strategy will force the skipping of image updates
     */
    private static volatile boolean forceSkipOnEqualImage = false;

    /**
     * Is skipping tasks on equal images independent from the data strategy used
     */
    private static volatile boolean allowSkipTaskOnEqualImage = true;

    /**
     * Is converting image tasks to switch page tasks independent from the data strategy used
     */
    private static volatile boolean allowToConvertImageTaskToSwitchPageTaskOnEqualImage = true;

    /**
     * If enabled if there is any activity on an label being in a battery critical state a update command is sent.
     */
    private static volatile boolean sendUpdatesToLabelsWithPowerBad = true;

    /**
     * If enabled if a label is unregistered the assigned HW is reset
     */
    private static volatile boolean resetLabelsOnUnregister = false;

    /**
     * If enabled if a access point is is released from the network is in registration mode
     */
    private static volatile boolean resetToRegistrationPage = false;

    /**
     * The interval at which to construct ping label tasks for all label
     */
    private static volatile int pingLabelsIntervalInMinutes = 90;

    /**
     * The interval in minutes which it takes longer to mark a label as offline (= in addition to [pingLabelsIntervalInMinutes])
     */
    private static volatile int labelOnlineTimeoutOffsetInMinutes = 15;

    /**
     * The interval in minutes which it takes longer for an unassigned task to timeout in relation to the client pinging status
     */
    private static volatile int unassignedTasksTimeoutInMinutes = 5;

    /**
     * The interval in minutes which it takes longer for an assigned task to timeout in relation to the client pinging status
     */
    private static volatile int assignedTasksTimeoutInMinutes = 5;

    /**
     * Defines the behavior of the roaming tables returned for the ESLLAN protocol
     * <ul>
     *     <li>allEntries - the complete roaming table of all assigned labels is returned</li>
     *     <li>uniqueAPs - only one entry per access point describing the AP is returned</li>
     *     <li>cluster - like allEntries but entries are filtered for the access point specific configured cluster address</li>
     * </ul>
     */
    private static volatile String roamingTableStrategy = "default";

    /**
     * Backend controlled feature on the roaming table strategy used.<br/>
     * If true the table will be sent to all access points for which it is valid on the next ping of each label if the table has changed.<br/>
     * No roaming table update to label will be sent processed if this setting is enabled.
     */
    private static volatile boolean roamingTableResendImmediateIfModified = true;

    /**
     * Backend controlled feature on the roaming table strategy used. Defines the time in which a label will receive the roaming table again.<br/>
     * No roaming table update to label will be sent processed if [roamingTableResendImmediateIfModified] is enabled.
     */
    private static volatile int roamingTableResendTimeInMinutes = 5;

    /**
     * How long the roaming table will be seen as valid by the access point.<br/>
     * The access point will go into a paused state if the timeout kicks in without update data has been received.
     */
    private static volatile int roamingTableValidTimeInMinutes = 15;

    /**
     * The maximum amount of images that may be part of the update queue of one single access point at once.
     */
    private static volatile int accessPointMaxSendTasksCount = 10000;

    /**
     * The maximum amount of Bytes an update queue for images assigned to a single access point may hold at once.
     */
    private static volatile int accessPointMaxSendTasksSize = 3145728;

    /**
     * The maximum amount of images that may be assigned to one single access point by the client at once.
     */
    private static volatile int accessPointMaxTotalTasksCount = 50000;

    /**
     * The maximum amount of Bytes all images may add up to that are assigned to one single access point by the client at once.
     */
    private static volatile int accessPointMaxTotalTasksSize = 10485760;

    /**
     * The password set for the administrator of the access point during import
     */
    private static volatile String accessPointAdministrationPassword = "admin";

    /**
     * The path where the server looks for access point update packages
     */
    private static volatile String accessPointUpdatePackagePath = "data/updates";

    /**
     * If enabled access point updates are place on the queue
     */
    private static volatile boolean accessPointUpdatesEnabled = false;

    /**
     * Defines how often each access point update is retried if not successful
     */
    private static volatile int accessPointUpdateRetryCount = 3;

    /**
     * Defines the maximum number of concurrent access point updates
     */
    private static volatile int accessPointUpdateMaxConcurrentUpdates = 1;

    /**
     * Defines after how many minutes an running update is marked as timed out
     */
    private static volatile int accessPointUpdateTimeoutInMinutes = 10;

    /**
     * If enabled the MSP integration is active<br/>
     * This setting only takes affect on the server side
     */
    private static volatile boolean mspIntegrationEnabledOnServer = false;

    /**
     * If enabled the MSP integration is active<br/>
     * This setting only takes affect on the AP and is used when importing new APs
     */
    private static volatile boolean mspIntegrationEnabledOnAccessPoint = false;

    /**
     * The host path to create an MSP relay tunnel to
     */
    private static volatile String mspRelayHost = "localhost";

    /**
     * The backend controlled feature to use the host address determined on startup as the relay host overwriting the previously set [mspRelayHost].
     */
    private static volatile boolean mspUseServerHostAsRelayHost = false;

    /**
     * The port to connect to the MSP relay endpoint
     */
    private static volatile int mspRelayPort = 21;

    private static volatile String mspUser = "msp";

    private static volatile String mspPassword = "msp";

    private static volatile String mspDiscoveryPath = "/MSP/DISCOVERY";

    /**
     * Default upload interval of 60 minutes.
     */
    private static volatile int mspUploadIntervalInMinutes = 60;

    private static volatile boolean listenForAccessPointBroadcastEnabled = true;

    /**
     * Taken from the shared system defaults rather than a literal, so it follows any change made
     * there.
     */
    private static volatile int broadcastPort = ESLSystemDefaults.DEFAULT_DISCOVERY_BROADCAST_PORT;

    /**
     * Default interval of 2 minutes between broadcasts.
     */
    private static volatile int broadcastIntervalInMinutes = 2;
    private static volatile boolean broadcastEnabled = true;

    /**
     * If enabled the time source of the application will get periodically updated from a configurable time server
     */
    private static volatile boolean timesyncEnabled = true;
    /**
     * Public NTP pool hostname, queried every timesyncUpdateIntervalInMinutes (default 60).
     */
    private static volatile String timeServer = "pool.ntp.org";
    private static volatile int timesyncUpdateIntervalInMinutes = 60;

    /**
     * If enabled a log4j socket appender will try to open a remote socket on the configured address using the configured port to transmit log messages. <br/>
     * The remote side of the socket needs a log4j SocketServer to be running
     */
    private static volatile boolean logSocketAppenderEnabled = false;
    private static volatile String logSocketAppenderRemoteAddress = "localhost";
    /**
     * 4560 is the default port of log4j's socket appender and SocketServer.
     */
    private static volatile int logSocketAppenderPort = 4560;

    /**
     * If enabled image will not be simply converted to the target pixel format but instead a dithering algorithm will be used
     */
    private static volatile boolean imageDithering = false;

    /**
     * If enabled the default rendering of the original source will be used for XSLs rendered onto a label screenshot
     */
    private static volatile boolean useDefaultRenderingForXslExtension = true;

    /**
     * If set to a valid label type name all taskEntity for this type will automatically be rotated by 180 degree
     */
    private static volatile String rotateAllImagesForLabelType = "";

    /**
     * Defines the log level of the application
     */
    private static volatile String logLevel = LogLevel.WARN.toString();
    /**
     * If enabled the log records send to the server backend will be persisted to a CSV file in the given path
     */
    private static volatile boolean logRecordsToFileEnabled = false;
    /**
     * Relative path, so it resolves against the working directory of the process.
     */
    private static volatile String logRecordsToFilePath = "data/records/log";

    private static volatile String storeId = "";
    private static volatile String encryptionPassphrase = "";
    private static volatile boolean forceEncryption = false;

    private static volatile boolean unlockAllPages = false;
    private static volatile boolean unlockAllTasks = false;

    private static volatile boolean importFixtures = false;

    /**
     * The hostname used to setup REST endpoints to external software that should control the manager.
     */
    private static volatile String accessPointControllerHostname = "localhost";

    /**
     * The first port to use for USB -> IP bridges
     */
    private static volatile int accessPointControllerFirstPort = 8080;

    /**
     * If enabled external software may control the access points
     */
    private static volatile boolean accessPointControllerEnabled = true;

    /**
     * If enabled the access point controller will run as part of the application itself.
     */
    private static volatile boolean accessPointControllerIntegratedWebservice = true;

    private static volatile String licenseManager = "default";

    private static volatile boolean ignoreExperimentalLabelErrors = true;

    /**
     * If enabled all SSL communications will be peer checked by hostname
     */
    private static volatile boolean sslHostnameVerification = false;

    /**
     * If enabled SSL client verification will be enabled by setting a valid certificate file path
     */
    private static volatile boolean sslClientCertificates = false;

    /**
     * If enabled the Trust Manager will not be active
     */
    private static volatile boolean sslStrictVerification = false;

    private static volatile String preferredNetworkInterface = "";

    /**
     * If enabled the license files in the default application license directory will automatically be imported
     */
    private static volatile boolean importLicenseFiles = true;

    /**
     * The backend controlled feature to verify the clients TLS connection
     */
    private static volatile boolean tlsVerifyClientCertificates = false;
    /**
     * The backend controlled feature to make the clients TLS connection strict
     * meaning verification must succeed
     */
    private static volatile boolean tlsStrictVerification = false;

    /**
     * Semicolon-separated list. The default names four fields: description, unit, pricePerUnit and
     * sale.
     */
    private static volatile String articleCustomFields = "description;unit;pricePerUnit;sale";

    /**
     * Stored with toString(), not name(). Converting it back with valueOf only works while
     * SyncProfile keeps the default toString().
     */
    private static volatile String syncProfile = SyncProfile.RETAIL_DEFAULT.toString();

    private static volatile boolean accessPointSsl = false;

    private static volatile boolean persistLabelInfoHistory = true;

    private static volatile String suppressedProblems = "";

    /**
     * If enabled the internal http client will handle API keys and either authorize or reject a request
     */
    private static volatile boolean apiSecurityEnabled = false;

    /**
     * If API security enabled - Allows only the listed IP addresses to access the API (all else will be blocked)
     */
    private static volatile String apiSecurityAllowedAddresses = "";

    /**
     * If enabled the API allowed IPs list will be checked
     */
    private static volatile boolean apiSecurityAllowedAddressesEnabled = false;

    /**
     * The amount of API requests to keep in cache to analyze performance
     */
    private static volatile int apiRequestHistorySize = 1000;

    /**
     * A list of watched folder and their load tolerances
     */
    private static volatile String fileSystemWatcherLimits = "";

    /**
     * A list of watched folder partitions
     */
    private static volatile String fileSystemWatcherPartitions = "";

    /**
     * Evaluated once when the class is initialised. Linux gets "/dev/ttyUSB0"; every other OS,
     * including macOS, gets "COM1".
     */
    private static volatile String usbAccessPointSerialPort = SystemUtils.IS_OS_LINUX ? "/dev/ttyUSB0" : "COM1";

    private static volatile int usbAccessPointChannel = 0;

    private static volatile boolean accessPointUseThinMode = false;

    private static volatile boolean accessPointThinUseOutboundMode = false;

    private static volatile String accessPointThinControllerAddress = "";

    /**
     * The default TLS port on the next line is one above this one: 7353 and 7354.
     */
    private static volatile int accessPointThinControllerPort = 7353;

    private static volatile int accessPointThinControllerTLSPort = 7354;

    /**
     * Defaults to false, so non-TLS outbound connections are not turned off unless configured.
     */
    private static volatile boolean accessPointNonTLSConnectionsForOutboundModeDisabled = false;

    private static volatile boolean batteryStatusClassificationEnabled = true;

    /**
     * Default of 10000 labels per classification batch.
     */
    private static volatile int batteryStatusClassificationBatchSize = 10000;

    //After what time we stop trying to classify the battery status of a label to UNKNOWN
    private static volatile int batteryStatusClassificationUnknownTimeoutOffsetInMinutes = 120;

    //A warning is logged if no battery status classification (for whatever reason) is run
    private static volatile int batteryStatusClassificationDataDurabilityMinutes = 1440;

    //Improves caching performance of Java image functions.
    //Must only be used if image files are put on a different storage during converting (like when using REST).
    private static volatile boolean useImageIOCache = false;

    private static volatile boolean databaseCleanupEnabled = true;
    private static volatile boolean databaseCompressionEnabled = true;
    /**
     * Six-field cron expression with a leading seconds field (seconds, minutes, hours, day of
     * month, month, day of week). This default fires daily at 04:10:00.
     */
    private static volatile String databaseCleanupSchedule = "0 10 4 * * ?";
    /**
     * Fires daily at 04:30:00, twenty minutes after the default cleanup schedule.
     */
    private static volatile String databaseCompressionSchedule = "0 30 4 * * ?";
    /**
     * "1/2" in the hours field means every second hour starting at 01. The job runs at 01:15,
     * 03:15 and so on through 23:15, twelve times a day.
     */
    private static volatile String persistLabelInfoHistorySchedule = "0 15 1/2 * * ?";
    /**
     * Fires daily at 22:00:00.
     */
    private static volatile String automaticDisplayRefreshSchedule = "0 0 22 * * ?";
    /**
     * Stored with name(), so Enum.valueOf on CompressType always turns it back into the same
     * constant.
     */
    private static volatile String databaseCompressionType = CompressType.PURGE_ROWS_COMPRESS.name();

    private static volatile boolean batteryClassificationEnabled = true;
    /**
     * Fires daily at 01:00:00, one hour after the default collector schedule below.
     */
    private static volatile String batteryClassificationSchedule = "0 0 1 * * ?";
    private static volatile boolean batteryClassificationCollectorEnabled = true;
    /**
     * Fires daily at midnight, 00:00:00.
     */
    private static volatile String batteryClassificationCollectorSchedule = "0 0 0 * * ?";

    /**
     * Default batch of 30000 records. The waiting-task limit below is 50000.
     */
    private static volatile int dataCollectorBatchSize = 30000;
    private static volatile int dataCollectorWaitingTaskLimit = 50000;
    private static volatile boolean databaseStatisticsEnabled = true;
    /**
     * Fires at minute 45 of every hour, 24 times a day.
     */
    private static volatile String databaseStatisticsSchedule = "0 45 * * * ?";

    private static volatile String timeBasedConfigurationJobs = "";

    private static volatile String proxyHost = "";
    /**
     * Default port 0 goes with an empty proxyHost.
     */
    private static volatile int proxyPort = 0;
    private static volatile String proxyUser = "";
    private static volatile String proxyPassword = "";

    /**
     * The interval in minutes at which broadcasts are sent.
     *
     * @return the number in minutes
     */
    public static int getBroadcastIntervalInMinutes() {
        return broadcastIntervalInMinutes;
    }

    /**
     * The maximum amount of images that may be part of the update queue of one single access point at once.
     */
    public static int getAccessPointMaxSendTasksCount() {
        return accessPointMaxSendTasksCount;
    }

    /**
     * The maximum amount of Bytes an update queue for images assigned to a single access point may hold at once.
     */
    public static int getAccessPointMaxSendTasksSize() {
        // Default 3145728 bytes = 3 × 1024 × 1024 (3 MiB). Being an int, any configured value is
        // capped at 2147483647 bytes.
        return accessPointMaxSendTasksSize;
    }

    /**
     * The maximum amount of images that may be assigned to one single access point by the client at once.
     */
    public static int getAccessPointMaxTotalTasksCount() {
        return accessPointMaxTotalTasksCount;
    }

    /**
     * The maximum amount of Bytes all images may add up to that are assigned to one single access point by the client at once.
     */
    public static int getAccessPointMaxTotalTasksSize() {
        // Default 10485760 bytes = 10 × 1024 × 1024 (10 MiB), a bit over three times the 3 MiB
        // send-queue limit. The matching count limits are 50000 total against 10000 queued.
        return accessPointMaxTotalTasksSize;
    }

    /**
     * The inetAddress port used as broadcast target
     *
     * @return the number
     */
    public static int getBroadcastPort() {
        return broadcastPort;
    }

    /**
     * If enabled the client regularly sends broadcasts on all available network interfaces
     *
     * @return true if broadcasts should be sent
     */
    public static boolean isBroadcastEnabled() {
        return broadcastEnabled;
    }

    /**
     * If enabled the client listens on the broadcast port for inetAddress broadcasts and ACKS them when received
     *
     * @return true if port should be listened too
     */
    public static boolean isListenForAccessPointBroadcastEnabled() {
        return listenForAccessPointBroadcastEnabled;
    }

    /**
     * The amount of times sending an image to an access point is retried
     *
     * @return the amount of retries
     */
    public static int getTransmissionRetriesCount() {
        // With the default retry delay of 0 seconds, the 5 retries follow one another without a
        // pause.
        return transmissionRetriesCount;
    }

    public static int getUnassignedTasksTimeoutInMinutes() {
        return unassignedTasksTimeoutInMinutes;
    }

    public static int getAssignedTasksTimeoutInMinutes() {
        return assignedTasksTimeoutInMinutes;
    }

    /**
     * Default of 5 seconds, the same as the server-side sleep below.
     */
    public static int getClientReloadSleepTimeInSeconds() {
        return clientReloadSleepTimeInSeconds;
    }

    public static int getServerReloadSleepTimeInSeconds() {
        return serverReloadSleepTimeInSeconds;
    }

    /**
     * Default "data/template" is relative and resolves against the process working directory.
     * Clients started from the same directory therefore share it.
     */
    public static String getTemplatePath() {
        return templatePath;
    }

    public static String getFontsPath() {
        return fontsPath;
    }

    public static String getLicenseImportPath() {
        return licenseImportPath;
    }

    public static String getFirmwarePath() {
        return firmwarePath;
    }

    public static boolean isSendUpdatesToLabelsWithPowerBad() {
        return sendUpdatesToLabelsWithPowerBad;
    }

    public static boolean isResetLabelsOnUnregister() {
        return resetLabelsOnUnregister;
    }

    public static boolean isResetToRegistrationPage() {
        return resetToRegistrationPage;
    }

    public static boolean isMspIntegrationEnabledOnServer() {
        return mspIntegrationEnabledOnServer;
    }

    public static boolean isMspIntegrationEnabledOnAccessPoint() {
        return mspIntegrationEnabledOnAccessPoint;
    }

    public static String getMspRelayHost() {
        return mspRelayHost;
    }

    public static boolean isMspUseServerHostAsRelayHost() {
        return mspUseServerHostAsRelayHost;
    }

    public static int getMspRelayPort() {
        return mspRelayPort;
    }

    public static String getMspUser() {
        return mspUser;
    }

    public static String getMspPassword() {
        return mspPassword;
    }

    public static String getMspDiscoveryPath() {
        return mspDiscoveryPath;
    }

    public static int getMspUploadIntervalInMinutes() {
        return mspUploadIntervalInMinutes;
    }

    public static int getCleanupUpdateStatusAfterDays() {
        return cleanupUpdateStatusAfterDays;
    }

    /**
     * Default of 3 days, far shorter than the 60 days most other cleanup settings keep.
     */
    public static int getCleanupLabelInfoHistoryAfterDays() {
        return cleanupLabelInfoHistoryAfterDays;
    }

    public static int getCleanupLabelEventsAfterDays() {
        return cleanupLabelEventsAfterDays;
    }

    public static int getCleanupImportAfterDays() {
        return cleanupImportAfterDays;
    }

    public static boolean isTimesyncEnabled() {
        return timesyncEnabled;
    }

    public static String getTimeServer() {
        return timeServer;
    }

    public static int getTimesyncUpdateIntervalInMinutes() {
        return timesyncUpdateIntervalInMinutes;
    }

    public static int getPingLabelsIntervalInMinutes() {
        return pingLabelsIntervalInMinutes;
    }

    /**
     * Added to the ping interval. With the defaults, 90 + 15 = 105 minutes pass before a label
     * counts as offline.
     */
    public static int getLabelOnlineTimeoutOffsetInMinutes() {
        return labelOnlineTimeoutOffsetInMinutes;
    }

    public static String getRoamingTableStrategy() {
        return roamingTableStrategy;
    }

    public static boolean isRoamingTableResendImmediateIfModified() {
        return roamingTableResendImmediateIfModified;
    }

    public static int getRoamingTableResendTimeInMinutes() {
        return roamingTableResendTimeInMinutes;
    }

    /**
     * With the defaults, a 15-minute validity and a 5-minute resend time let the table be resent
     * three times before an access point's copy runs out.
     */
    public static int getRoamingTableValidTimeInMinutes() {
        return roamingTableValidTimeInMinutes;
    }

    public static boolean isLogSocketAppenderEnabled() {
        return logSocketAppenderEnabled;
    }

    public static int getLogSocketAppenderPort() {
        return logSocketAppenderPort;
    }

    public static String getLogLevel() {
        return logLevel;
    }

    public static String getLogSocketAppenderRemoteAddress() {
        return logSocketAppenderRemoteAddress;
    }

    public static String getAccessPointAdministrationPassword() {
        return accessPointAdministrationPassword;
    }

    /**
     * Default of 250 records per page.
     */
    public static int getRecordsPerPage() {
        return recordsPerPage;
    }

    /**
     * Default 0. Only values above zero turn the periodic refresh on.
     */
    public static int getAutomaticDisplayRefreshAfterHours() {
        return automaticDisplayRefreshAfterHours;
    }

    public static String getAutomaticDisplayRefreshLabelTypes() {
        return automaticDisplayRefreshLabelTypes;
    }

    public static String getAutomaticDisplayRefreshTags() {
        return automaticDisplayRefreshTags;
    }

    public static boolean isReplaceWaitingTasks() {
        return replaceWaitingTasks;
    }

    public static boolean isForceSkipOnEqualImage() {
        return forceSkipOnEqualImage;
    }

    public static boolean isLogRecordsToFileEnabled() {
        return logRecordsToFileEnabled;
    }

    public static String getLogRecordsToFilePath() {
        return logRecordsToFilePath;
    }

    public static String getStoreId() {
        return storeId;
    }

    public static String getEncryptionPassphrase() {
        return encryptionPassphrase;
    }

    public static boolean isForceEncryption() {
        return forceEncryption;
    }

    public static boolean isUnlockAllPages() {
        return unlockAllPages;
    }

    public static boolean isUnlockAllTasks() {
        return unlockAllTasks;
    }

    public static boolean isImportFixtures() {
        return importFixtures;
    }

    public static String getAccessPointControllerHostname() {
        return accessPointControllerHostname;
    }

    public static int getAccessPointControllerFirstPort() {
        return accessPointControllerFirstPort;
    }

    public static boolean isAccessPointControllerEnabled() {
        return accessPointControllerEnabled;
    }

    public static boolean isAccessPointControllerIntegratedWebservice() {
        return accessPointControllerIntegratedWebservice;
    }

    public static String getLicenseManager() {
        return licenseManager;
    }

    public static String getArticleCustomFields() {
        return articleCustomFields;
    }

    public static String getSyncProfile() {
        return syncProfile;
    }

    public static boolean isIgnoreExperimentalLabelErrors() {
        return ignoreExperimentalLabelErrors;
    }

    public static boolean isSslHostnameVerification() {
        return sslHostnameVerification;
    }

    public static boolean isSslClientCertificates() {
        return sslClientCertificates;
    }

    public static boolean isSslStrictVerification() {
        return sslStrictVerification;
    }

    public static String getPreferredNetworkInterface() {
        return preferredNetworkInterface;
    }

    public static boolean isImportLicenseFiles() {
        return importLicenseFiles;
    }

    public static boolean isAccessPointSsl() {
        return accessPointSsl;
    }

    public static boolean isImageDithering() {
        return imageDithering;
    }

    public static boolean isUseDefaultRenderingForXslExtension() {
        return useDefaultRenderingForXslExtension;
    }

    public static String getRotateAllImagesForLabelType() {
        return rotateAllImagesForLabelType;
    }

    public static boolean isPersistLabelInfoHistory() {
        return persistLabelInfoHistory;
    }

    public static int getCleanupArchiveTasksAfterDays() {
        return cleanupArchiveTasksAfterDays;
    }

    public static boolean isIgnoreArchiveTasksForUpdateStatusQueries() {
        return ignoreArchiveTasksForUpdateStatusQueries;
    }

    public static int getCleanupBatchSize() {
        return cleanupBatchSize;
    }

    /**
     * Together with the batch size of 1000, the default cap of 10000 equals ten full batches.
     */
    public static int getCleanupMaxRecords() {
        return cleanupMaxRecords;
    }

    /**
     * With the default batch size of 1000, the default cap of 100000 equals one hundred full
     * batches.
     */
    public static int getCleanupMaxLabelHistoryRecords() {
        return cleanupMaxLabelHistoryRecords;
    }

    /**
     * Default 0, meaning no wait between retries.
     */
    public static int getTransmissionRetryDelaySeconds() {
        return transmissionRetryDelaySeconds;
    }

    public static String getSuppressedProblems() {
        return suppressedProblems;
    }

    public static int getLancomInitialLocalPort() {
        return lancomInitialLocalPort;
    }

    public static int getLancomLastLocalPort() {
        return lancomLastLocalPort;
    }

    public static String getLancomUsername() {
        return lancomUsername;
    }

    public static String getLancomPassword() {
        return lancomPassword;
    }

    public static int getLancomReadTimeoutInMilliseconds() {
        return lancomReadTimeoutInMilliseconds;
    }

    public static int getLancomMaxTimeouts() {
        return lancomMaxTimeouts;
    }

    public static int getLancomDiscoveryDurationInSeconds() {
        return lancomDiscoveryDurationInSeconds;
    }

    public static int getLancomDiscoveryIntervalInSeconds() {
        return lancomDiscoveryIntervalInSeconds;
    }

    public static int getLancomInitRetryIntervalInSeconds() {
        return lancomInitRetryIntervalInSeconds;
    }

    /**
     * Boolean getter with a "get" prefix. JavaBeans accepts this as well as "is", so the naming
     * style differs from most flags here.
     */
    public static boolean getLancomDiscoveryEnabled() {
        return lancomDiscoveryEnabled;
    }

    public static boolean getLancomUseTcpThinMode() {
        return lancomUseTcpThinMode;
    }

    public static boolean getLancomUseTcpThinOutboundMode() {
        return lancomUseTcpThinOutboundMode;
    }

    /**
     * Default of 30 seconds.
     */
    public static int getAccessPointDiscoveredDataTimeout() {
        return accessPointDiscoveredDataTimeout;
    }

    public static boolean isApiSecurityEnabled() {
        return apiSecurityEnabled;
    }

    public static String getApiSecurityAllowedAddresses() {
        return apiSecurityAllowedAddresses;
    }

    public static boolean isApiSecurityAllowedAddressesEnabled() {
        return apiSecurityAllowedAddressesEnabled;
    }

    /**
     * Default of 1000 requests kept.
     */
    public static int getApiRequestHistorySize() {
        return apiRequestHistorySize;
    }

    public static boolean isAllowSkipTaskOnEqualImage() {
        return allowSkipTaskOnEqualImage;
    }

    public static boolean isAllowToConvertImageTaskToSwitchPageTaskOnEqualImage() {
        return allowToConvertImageTaskToSwitchPageTaskOnEqualImage;
    }

    public static String getFileSystemWatcherLimits() {
        return fileSystemWatcherLimits;
    }

    public static String getFileSystemWatcherPartitions() {
        return fileSystemWatcherPartitions;
    }

    public static String getUsbAccessPointSerialPort() {
        return usbAccessPointSerialPort;
    }

    public static int getUsbAccessPointChannel() {
        return usbAccessPointChannel;
    }

    public static String getAccessPointUpdatePackagePath() {
        return accessPointUpdatePackagePath;
    }

    public static boolean isAccessPointUpdatesEnabled() {
        return accessPointUpdatesEnabled;
    }

    /**
     * Default of 3 retries per access point update.
     */
    public static int getAccessPointUpdateRetryCount() {
        return accessPointUpdateRetryCount;
    }

    /**
     * Default 1, so access point updates run one at a time.
     */
    public static int getAccessPointUpdateMaxConcurrentUpdates() {
        return accessPointUpdateMaxConcurrentUpdates;
    }

    /**
     * Default of 10 minutes before a running update is marked as timed out.
     */
    public static int getAccessPointUpdateTimeoutInMinutes() {
        return accessPointUpdateTimeoutInMinutes;
    }

    public static boolean isAccessPointUseThinMode() {
        return accessPointUseThinMode;
    }

    public static boolean isAccessPointThinUseOutboundMode() {
        return accessPointThinUseOutboundMode;
    }

    public static String getAccessPointThinControllerAddress() {
        return accessPointThinControllerAddress;
    }

    public static int getAccessPointThinControllerPort() {
        return accessPointThinControllerPort;
    }

    public static int getAccessPointThinControllerTLSPort() {
        return accessPointThinControllerTLSPort;
    }

    /**
     * Uses an "are" prefix. JavaBeans introspection only treats "is" and "get" methods as property
     * getters, so bean-based tools do not list this one.
     */
    public static boolean areAccessPointNonTLSConnectionsForOutboundModeDisabled() {
        return accessPointNonTLSConnectionsForOutboundModeDisabled;
    }

    public static int getCleanupBatteryReplacementAfterDays() {
        return cleanupBatteryReplacementAfterDays;
    }

    public static boolean isBatteryStatusClassificationEnabled() {
        return batteryStatusClassificationEnabled;
    }

    public static int getBatteryStatusClassificationBatchSize() {
        return batteryStatusClassificationBatchSize;
    }

    public static int getBatteryStatusClassificationUnknownTimeoutOffsetInMinutes() {
        return batteryStatusClassificationUnknownTimeoutOffsetInMinutes;
    }

    public static int getBatteryStatusClassificationDataDurabilityMinutes() {
        return batteryStatusClassificationDataDurabilityMinutes;
    }

    public static boolean isUseImageIOCache() {
        return useImageIOCache;
    }

    public static boolean isDatabaseCleanupEnabled() {
        return databaseCleanupEnabled;
    }

    public static boolean isDatabaseCompressionEnabled() {
        return databaseCompressionEnabled;
    }

    public static String getDatabaseCleanupSchedule() {
        return databaseCleanupSchedule;
    }

    public static String getDatabaseCompressionSchedule() {
        return databaseCompressionSchedule;
    }

    public static String getDatabaseCompressionType() {
        return databaseCompressionType;
    }

    public static String getPersistLabelInfoHistorySchedule() {
        return persistLabelInfoHistorySchedule;
    }

    public static String getAutomaticDisplayRefreshSchedule() {
        return automaticDisplayRefreshSchedule;
    }

    public static String getBatteryClassificationSchedule() {
        return batteryClassificationSchedule;
    }

    public static boolean isBatteryClassificationCollectorEnabled() {
        return batteryClassificationCollectorEnabled;
    }

    public static String getBatteryClassificationCollectorSchedule() {
        return batteryClassificationCollectorSchedule;
    }

    /**
     * "get" prefix, unlike the "is" prefix of the matching collector flag above.
     */
    public static boolean getBatteryClassificationEnabled() {
        return batteryClassificationEnabled;
    }

    public static int getDataCollectorBatchSize() {
        return dataCollectorBatchSize;
    }

    /**
     * Default limit of 50000 waiting tasks.
     */
    public static int getDataCollectorWaitingTaskLimit() { return dataCollectorWaitingTaskLimit; }

    public static boolean isDatabaseStatisticsEnabled() {
        return databaseStatisticsEnabled;
    }

    public static String getDatabaseStatisticsSchedule() {
        return databaseStatisticsSchedule;
    }

    public static String getTimeBasedConfigurationJobs() {
        return timeBasedConfigurationJobs;
    }

    /**
     * Defaults to true.
     */
    public static boolean isUseSecureTemplateProcessing() {
        return useSecureTemplateProcessing;
    }

    /**
     * Defaults to false.
     */
    public static boolean isTlsVerifyClientCertificates() {
        return tlsVerifyClientCertificates;
    }

    /**
     * Defaults to false.
     */
    public static boolean isTlsStrictVerification() {
        return tlsStrictVerification;
    }

    public static String getProxyHost() { return proxyHost; }

    public static int getProxyPort() { return proxyPort; }

    public static String getProxyUser() { return proxyUser; }

    public static String getProxyPassword() { return proxyPassword; }

}
