/*
 * Keeps platform settings in an in-memory sorted map that the constructor fills with fixed
 * defaults, so the configuration layer can run without a persistent backend. storeKey, queryKey
 * and queryConfiguration all work on that one map, so a change made through any of them is seen by
 * the others. Task and provisioning calls keep no state: they return zero, null or a new empty
 * list, or do nothing. Nothing outlives the instance.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.ProvisioningProblem;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DummyPlatformStorage implements PlatformStorage {

    static ESLLogger logger = ESLLogger.getLogger(DummyPlatformStorage.class);

    /**
     * TreeMap keeps keys in natural string order, so queryConfiguration lists them sorted; it
     * accepts null values, but a null key throws NullPointerException.
     */
    private final Map<String, String> storage;

    public DummyPlatformStorage() throws SerializeException {
        this.storage = new TreeMap<String, String>();
        storage.put("config.initialized", "true");
        storage.put("system.id", "10000");
        storage.put("system.revision", "0");
        storage.put("system.serial", "unspecified");
        // Both password entries hold the output of hash rather than plain text; a failure while
        // hashing aborts construction with SerializeException.
        storage.put("system.password", hash("admin"));
        storage.put("system.default.password", hash("admin"));
        storage.put("system.ssl", "false");
        storage.put("system.mode", DeviceMode.ACCESSPOINT.name());
        storage.put("autoconfig.enabled", "false");
        // Stored with a null value, so queryKey returns null here just as it does for a key that
        // was never stored; only containsKey on the map tells the two apart.
        storage.put("wireless.channel", null);
        storage.put("network.hostname", "ap-device.example");
        storage.put("network.dhcp", "true");
        // Empty strings are real values, so queryKey returns "" for these keys, not null.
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
        storage.put("lf.enabled", "false");
        storage.put("ssl.strict", "false");
        storage.put("ssl.verifyhostname", "false");
        storage.put("ssl.clientcert", "false");
        storage.put("ws.port.http.enabled", "true");
        storage.put("ws.port.https.enabled", "false");
        storage.put("ws.port.accesspoint.ssl", "false");
        storage.put("ws.port.default.ssl", "false");
        storage.put("ws.port.jersey.ssl", "false");
    }

    /**
     * Wraps any exception from the Password factory, checked or unchecked, in SerializeException,
     * so the constructor only needs to declare that one type.
     */
    private String hash(String password) throws SerializeException {
        try {
            Password pwd = Password.createFromPlainPassword(password);
            return pwd.getSaltedHash();
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    @Override
    public long insertTask(BackendTaskInfo taskInfo) throws SerializeException {
        return 0L;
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
        // Each call returns a fresh list, so a caller that adds to it changes nothing stored here.
        return new ArrayList<BackendTaskInfo>();
    }

    @Override
    public BackendTaskInfo queryTask(long id) throws SerializeException {
        return null;
    }

    @Override
    public Map<String, String> queryConfiguration() throws SerializeException {
        // Returns the backing map itself, not a copy, so a caller's put or remove changes what
        // queryKey returns afterwards.
        return this.storage;
    }

    @Override
    public void storeProvisioningProblem(String configurationId, String message)
            throws SerializeException {
        /*
        * SKIP this
        */
    }

    @Override
    public void updateProvisioningProblems() throws SerializeException {
        /*
        * SKIP this
        */
    }


    @Override
    public void storeKey(String key, String value) throws SerializeException {
        // Overwrites any earlier value for the key; a null value is accepted and later reads back
        // as null.
        storage.put(key, value);
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        return storage.get(key);
    }

    @Override
    public void clearProvisioningEntries() throws SerializeException {
        /*
        * SKIP this
        */
    }

    @Override
    public List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException {
        /*
        * SKIP this
        */
        return null;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void setInitializationMode(boolean initMode) {

    }
}
