/*
 * In-memory AccessPointStorage that serves a fixed set of configuration keys filled in by the
 * constructor and does nothing with tasks. Task inserts, task closes and key writes have no
 * effect, and task queries return 0, null or an empty list. All reads go straight to one TreeMap,
 * so queryConfiguration hands out entries in key order.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DummyAccessPointStorage implements AccessPointStorage {

    /* Constants */
    static ESLLogger logger = ESLLogger.getLogger(DummyAccessPointStorage.class);
    /* Members */
    private final Map<String, String> storage = new TreeMap<String, String>();

    /**
     * Seeds the map. Both password keys hold salted hashes rather than plain text, so a hashing
     * failure makes construction throw SerializeException.
     */
    public DummyAccessPointStorage() throws SerializeException {
        storage.put("config.initialized", "true");
        storage.put("system.id", "10000");
        storage.put("system.revision", "0");
        storage.put("system.serial", "unspecified");
        storage.put("system.password", hash("admin"));
        storage.put("system.default.password", hash("admin"));
        storage.put("autoconfig.enabled", "false");
        storage.put("wireless.channel", "2");
        storage.put("network.hostname", "ap-welrilix");
        storage.put("network.dhcp", "true");
        storage.put("network.address", "");
        storage.put("network.netmask", "");
        storage.put("network.gateway", "");
        storage.put("network.nameserver1", "");
        storage.put("network.nameserver2", "");
        storage.put("timesync.enabled", "false");
        storage.put("timesync.timeserver", "");
        storage.put("timesync.interval", "60");
        storage.put("msp.enabled", "false");
        storage.put("msp.host", "");
        storage.put("msp.port", "21");
        storage.put("msp.username", "anonymous");
        storage.put("msp.password", "");
        storage.put("msp.path", "");
        storage.put("msp.interval", "15");
        storage.put("broadcast.enabled", "true");
        storage.put("broadcast.interval", "5");
        storage.put("broadcast.port", "8000");
        storage.put("logging.level", "INFO");
        storage.put("logging.enabled", "false");
        storage.put("logging.host", "");
        storage.put("logging.port", "4560");
    }

    /**
     * Wraps any failure of Password hashing in SerializeException, so the constructor needs to
     * declare only that one exception type.
     */
    private String hash(String password) throws SerializeException {
        String hash;
        try {
            hash = Password.createFromPlainPassword(password).getSaltedHash();
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
        return hash;
    }

    @Override
    public long insertTask(BackendTaskInfo taskInfo) throws SerializeException {
        return 0;
    }

    @Override
    public BackendTaskInfo queryNextTask() throws SerializeException {
        return null;
    }

    @Override
    public void closeTask(long id, BackendTaskStatus status) throws SerializeException {

    }

    @Override
    public List<BackendTaskInfo> queryTasks() throws SerializeException {
        return new ArrayList<BackendTaskInfo>();
    }

    @Override
    public BackendTaskInfo queryTask(long id) throws SerializeException {
        return null;
    }

    @Override
    public Map<String, String> queryConfiguration() throws SerializeException {
        // Returns the backing map itself, not a copy, so any change a caller makes to it also
        // alters what queryKey returns.
        return storage;
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        // Returns null for any key the constructor did not seed, since storeKey never adds keys.
        return storage.get(key);
    }

    @Override
    public void storeKey(String key, String value) throws SerializeException {

    }

    @Override
    public void shutdown() {

    }
}
