/*
 * Collects a named service's status as string properties keyed by the KEY_ constants and as
 * problems keyed by their identifier, both in sorted maps so iteration follows key order. Typed
 * setters turn dates, numbers and booleans into strings and typed getters parse them back; the
 * copy constructor rebuilds both maps from another instance, optionally leaving problems out.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.problem.Problem;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class ServiceStatus implements Cloneable {

    /**
     * Keys for the properties map; nothing here checks a key against this list, so any string can
     * be stored.
     */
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
     * Unlike the other keys this one ends with a dot.
     */
    public static final String KEY_CUSTOM_FIELDS = "custom-fields.";
    public static final String KEY_LICENSED_MODE = "licensed-mode";
    public static final String KEY_LICENSED_ACCESS_POINTS = "licensed-access-points";
    public static final String KEY_LICENSED_LABELS = "licensed-labels";

    public static final String KEY_SYSTEM_SERIAL = "system-serial";
    public static final String KEY_DEVICE_TYPE = "device-type";
    public static final String KEY_FIRMWARE_VERSION = "firmware-version";
    public static final String KEY_HARDWARE_VERSION = "hardware-version";

    public static final String KEY_CONNECTION_URL = "connection-url";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_INET_ADDRESS = "ip-address";
    public static final String KEY_MAC_ADDRESS = "mac-address";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_ADAPTER_NAME = "adapter-name";

    public static final String KEY_JAVA_RUNTIME_NAME = "java-runtime-name";
    public static final String KEY_JAVA_RUNTIME_VERSION = "java-runtime-version";
    public static final String KEY_JAVA_VM_NAME = "java-vm-name";
    public static final String KEY_JAVA_HOME = "java-home";
    public static final String KEY_OS_NAME = "os-name";
    public static final String KEY_OS_ARCH = "os-arch";
    public static final String KEY_OS_VERSION = "os-version";
    public static final String KEY_OS_TYPE = "os-type";
    public static final String KEY_AVAILABLE_PROCESSORS = "available-processors";
    public static final String KEY_THREAD_COUNT = "threads";

    public static final String KEY_MAX_MEMORY = "max-memory";
    public static final String KEY_FREE_MEMORY = "free-memory";
    public static final String KEY_TOTAL_MEMORY = "total-memory";
    public static final String KEY_USED_MEMORY = "used-memory";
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

    private final String serviceName;
    /**
     * TreeMap keeps keys in String natural order, so getProperties iterates alphabetically; a null
     * key throws NullPointerException on put.
     */
    private final SortedMap<String, String> properties = new TreeMap<>();
    /**
     * Keyed by Problem identifier, so two problems with the same identifier cannot coexist; the
     * later one wins.
     */
    private final SortedMap<String, Problem> problems = new TreeMap<>();

    /**
     * Entries go through setProperty and addProblem, so the Problem objects are shared with the
     * source rather than duplicated; with copyProblems false the copy starts with no problems.
     */
    public ServiceStatus(ServiceStatus serviceStatus, boolean copyProblems) {
        this.serviceName = serviceStatus.getServiceName();
        for (Map.Entry<String, String> property : serviceStatus.properties.entrySet()) {
            setProperty(property.getKey(), property.getValue());
        }
        if (copyProblems) {
            for (Problem problem : serviceStatus.problems.values()) {
                addProblem(problem);
            }
        }
    }

    /**
     * Starts with empty property and problem maps.
     */
    public ServiceStatus(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Map<String, String> getProperties() {
        // Returns the live map, so changes made by callers alter this status.
        return properties;
    }

    /**
     * A null value is stored and later reads back as null, which getNumericValue would then
     * reject.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void setProperty(String key, DateTime value) {
        // Converts to a local date-time, dropping the zone offset; a null value throws
        // NullPointerException.
        properties.put(key, value.toLocalDateTime().toString());
    }

    public void setProperty(String key, long value) {
        // Stored as decimal text, e.g. 1024 becomes "1024", which getNumericValue parses back.
        properties.put(key, Long.toString(value));
    }

    public void setProperty(String key, boolean value) {
        // Stored as "true" or "false", matching getBooleanValue.
        properties.put(key, Boolean.toString(value));
    }

    public String getPropertyValue(String key) {
        return properties.get(key);
    }

    public long getNumericValue(String key) {
        // A missing key or non-numeric text throws NumberFormatException, since Long.parseLong
        // rejects null.
        return Long.parseLong(properties.get(key));
    }

    public boolean getBooleanValue(String key) {
        // Only "true" in any letter case gives true; a missing key gives false.
        return Boolean.parseBoolean(properties.get(key));
    }

    public Collection<Problem> getProblems() {
        // A live view in identifier order; removing through it removes the problem.
        return problems.values();
    }

    public void addProblem(Problem problem) {
        // Replaces any problem already stored under the same identifier.
        problems.put(problem.getIdentifier(), problem);
    }

    public void removeProblem(Problem problem) {
        // Matches by identifier alone, so a different instance with an equal identifier removes
        // the stored one.
        problems.remove(problem.getIdentifier());
    }

    /**
     * The service name is final and survives clearing.
     */
    public void clear() {
        properties.clear();
        problems.clear();
    }

}
