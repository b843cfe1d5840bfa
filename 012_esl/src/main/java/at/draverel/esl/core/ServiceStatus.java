/*
 * Collects a named service's status as a sorted map of string properties plus a set of problems
 * keyed by identifier. The typed setProperty overloads store every value as text, and
 * getNumericValue, getBooleanValue and getVersion parse it back. The KEY_ constants are the
 * property names used with these maps. A copy constructor duplicates the properties and, on
 * request, the problems.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.problem.Problem;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import joptsimple.internal.Strings;

import org.joda.time.DateTime;

public class ServiceStatus implements Cloneable {
    public static final String KEY_ID = "id";
    public static final String KEY_STORE_ID = "store-id";
    public static final String KEY_STATUS = "status";
    public static final String KEY_SOFTWARE_VERSION = "version";
    public static final String KEY_BUILD = "build";
    public static final String KEY_TIME = "time";
    public static final String KEY_USER_ID = "user-id";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_ROLE = "role";
    public static final String KEY_REGISTERED_RECORDS = "registered-records";
    /**
     * Unlike the other keys, this one ends with a dot, so appending a name to it gives a dotted
     * key such as "custom-fields.x".
     */
    public static final String KEY_CUSTOM_FIELDS = "custom-fields.";
    public static final String KEY_LICENSED_MODE = "licensed-mode";
    public static final String KEY_LICENSED_ACCESS_POINTS = "licensed-access-points";
    public static final String KEY_LICENSED_LABELS = "licensed-labels";
    public static final String KEY_LICENSED_CUSTOMER = "licensed-customer";
    public static final String KEY_LICENSED_PRODUCTIVE = "licensed-productive";
    public static final String KEY_SYSTEM_SERIAL = "system-serial";
    public static final String KEY_DEVICE_TYPE = "device-type";

    public static final String KEY_DEVICE_MODE = "device-mode";
    public static final String KEY_FIRMWARE_VERSION = "firmware-version";
    public static final String KEY_EXTENDED_VERSION = "extended-version";
    public static final String KEY_HARDWARE_VERSION = "hardware-version";
    public static final String KEY_CONNECTION_URL = "connection-url";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_RF_POWER_MODE = "rf-power-mode";
    public static final String KEY_WINDOW_SIZE = "window-size";
    public static final String KEY_COMPLIANT_MODE = "compliant-mode";
    public static final String KEY_INET_ADDRESS = "ip-address";
    public static final String KEY_MAC_ADDRESS = "mac-address";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_ADAPTER_NAME = "adapter-name";
    public static final String KEY_ADAPTER_INTERFACE = "adapter-interface";
    public static final String KEY_SSL = "ssl";
    public static final String KEY_JAVA_RUNTIME_NAME = "java-runtime-name";
    public static final String KEY_JAVA_RUNTIME_VERSION = "java-runtime-version";
    public static final String KEY_JAVA_VM_NAME = "java-vm-name";
    public static final String KEY_JAVA_HOME = "java-home";
    public static final String KEY_OS_NAME = "os-name";
    public static final String KEY_OS_ARCH = "os-arch";
    public static final String KEY_OS_VERSION = "os-version";
    public static final String KEY_OS_DISTRIBUTION = "os-distribution";
    public static final String KEY_OS_TYPE = "os-type";
    public static final String KEY_AVAILABLE_PROCESSORS = "available-processors";
    public static final String KEY_THREAD_COUNT = "threads";
    public static final String KEY_MAX_MEMORY = "max-memory";
    public static final String KEY_FREE_MEMORY = "free-memory";
    public static final String KEY_TOTAL_MEMORY = "total-memory";
    public static final String KEY_USED_MEMORY = "used-memory";
    public static final String KEY_JAVA_GC = "java-gc";
    public static final String KEY_DEFAULT_ENCODING = "default-encoding";
    public static final String KEY_LABEL_COUNT = "labels";
    public static final String KEY_ACCESS_POINT_COUNT = "access-points";
    public static final String KEY_ERROR_TASK_COUNT = "error-tasks";
    public static final String KEY_WAITING_TASK_COUNT = "waiting-tasks";
    public static final String KEY_TASKS_COUNT = "tasks";
    public static final String KEY_TASKS_SIZE = "task-size";
    public static final String KEY_TASKS_SIZE_READABLE = "task-size-readable";
    public static final String KEY_REGISTERED_LABELS = "registered-labels";
    public static final String KEY_UART_ERRORS = "uart-errors";
    public static final String KEY_ROAMING_TABLE_VALID = "roaming-table-valid";
    public static final String KEY_ROAMING_TABLE_SIZE = "roaming-table-size";
    public static final String KEY_ROAMING_TABLE_UPDATE_TIME = "roaming-table-time";
    public static final String KEY_USED_CHANNELS = "used-channels";
    public static final String KEY_ROAMING_TABLE_VALID_TIME = "roaming-valid-time";
    public static final String KEY_PING_INTERVAL = "ping-interval";
    public static final String KEY_SYNC_PROFILE = "sync-profile";
    public static final String KEY_SERVICE_UPTIME = "service-uptime";

    public static final String KEY_AUTO_CONFIG = "auto-config";
    public static final String KEY_NETMASK = "netmask";
    public static final String KEY_BROADCAST = "broadcast";
    public static final String KEY_NAMESERVER1 = "nameserver1";
    public static final String KEY_NAMESERVER2 = "nameserver2";
    public static final String KEY_HARDWARE_REVISION = "hardware-revision";
    public static final String KEY_SERIAL = "serial";
    public static final String KEY_HOSTNAME = "hostname";
    public static final String KEY_SERVER_HOSTNAME = "server-hostname";
    public static final String KEY_SERVER_ADDRESS = "server-address";
    public static final String KEY_KERNEL_VERSION = "kernel-version";
    public static final String KEY_KERNEL_BUILD = "kernel-build";
    public static final String KEY_BOOTLOADER_VERSION = "bootloader-version";
    public static final String KEY_BOOTLOADER_BUILD = "bootloader-build";
    public static final String KEY_BUILD_SCRIPT_VERSION = "bootscript-version";
    public static final String KEY_BUILD_SCRIPT_BUILD = "bootscript-build";
    public static final String KEY_BUSYBOX_VERSION = "busybox-version";
    public static final String KEY_BIOS_VERSION = "bios-version";
    public static final String KEY_FORBID_JOIN = "forbid-join";
    public static final String KEY_SSL_HOSTNAME_VERIFICATION = "ssl-hostname-verification";
    public static final String KEY_SSL_STRICT_VERIFICATION = "ssl-strict-verification";
    public static final String KEY_SSL_CLIENT_CERTIFICATES = "ssl-verify-client-certificates";
    public static final String KEY_APPLIANCE_BUILD_NUMBER = "appliance-build-number";

    public static final String KEY_SERVER_TIME = "server-time";
    public static final String KEY_DATABASE_IDENTIFIER = "database-id";
    public static final String KEY_PROVISIONING_ENABLED = "provisioning-enabled";
    public static final String KEY_TRANSMITTER_NAME = "transmitter-name";
    public static final String KEY_TRANSMITTER_FIRMWARE = "transmitter-firmware";
    public static final String KEY_TRANSMITTER_SERIAL = "transmitter-serial";


    private final String serviceName;
    /**
     * TreeMap keeps keys in sorted order, so iterating properties gives a stable order; a null key
     * throws NullPointerException under natural ordering.
     */
    private final SortedMap<String, String> properties = new TreeMap();
    /**
     * Keyed by Problem.getIdentifier, so adding a second problem with the same identifier replaces
     * the first.
     */
    private final SortedMap<String, Problem> problems = new TreeMap();

    /**
     * Properties are copied entry by entry into this instance's own map, so later changes to
     * either map leave the other alone. Problem objects are put in by reference, so both statuses
     * share them. With copyProblems false the copy starts with no problems.
     */
    public ServiceStatus(ServiceStatus serviceStatus, boolean copyProblems) {
        serviceName = serviceStatus.getServiceName();
        for (Map.Entry<String, String> property : serviceStatus.properties.entrySet()) {
            setProperty(property.getKey(), property.getValue());
        }

        if (copyProblems) {
            for (Problem problem : serviceStatus.problems.values()) {
                this.addProblem(problem);
            }
        }
    }

    public ServiceStatus(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Returns the live map, so changes made through it change this status directly.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Stored as a local date-time string, so the time-zone offset is dropped; a null value throws
     * NullPointerException.
     */
    public void setProperty(String key, DateTime value) {
        properties.put(key, value.toLocalDateTime().toString());
    }

    /**
     * Stored as decimal text so getNumericValue can parse it back; booleans below are stored as
     * "true" or "false" for getBooleanValue.
     */
    public void setProperty(String key, long value) {
        properties.put(key, Long.toString(value));
    }

    public void setProperty(String key, boolean value) {
        properties.put(key, Boolean.toString(value));
    }

    public String getPropertyValue(String key) {
        return properties.get(key);
    }

    /**
     * Throws NumberFormatException when the key is missing or the value is not a whole number, for
     * example after storing "1.5" as a string.
     */
    public long getNumericValue(String key) {
        return Long.parseLong(properties.get(key));
    }

    /**
     * A missing key, or any text other than "true" ignoring case, gives false.
     */
    public boolean getBooleanValue(String key) {
        return Boolean.parseBoolean(properties.get(key));
    }

    public Collection<Problem> getProblems() {
        return problems.values();
    }

    /**
     * The identifier must not be null, because the TreeMap orders keys naturally.
     */
    public void addProblem(Problem problem) {
        problems.put(problem.getIdentifier(), problem);
    }

    public void removeProblem(Problem problem) {
        this.removeProblem(problem.getIdentifier());
    }

    /**
     * Removing an identifier that is not present has no effect.
     */
    public void removeProblem(String problemIdentifier) {
        problems.remove(problemIdentifier);
    }

    /**
     * Empties both maps; the service name is kept.
     */
    public void clear() {
        properties.clear();
        problems.clear();
    }

    /**
     * Builds a version only when both the version and build properties are non-empty; if either is
     * missing or empty the result is null.
     */
    public Version getVersion() {
        Version version = null;
        String versionString = properties.get(KEY_SOFTWARE_VERSION);
        String buildString = properties.get(KEY_BUILD);
        if (!Strings.isNullOrEmpty(versionString) && !Strings.isNullOrEmpty(buildString)) {
            version = Version.fromString(versionString);
            // A non-numeric build, or one beyond int range, throws NumberFormatException here,
            // after the version string has already been parsed.
            int build = Integer.parseInt(buildString);
            version = new Version(version, build);
        }

        return version;
    }


}
