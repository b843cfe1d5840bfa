/*
 * Keeps platform configuration as string key/value pairs in a sorted in-memory map, which the
 * constructor seeds with defaults for system, network, time sync, msp, broadcast, logging, SSL,
 * web-service port and thin-AP settings. queryKey, storeKey and queryConfiguration all work on
 * that one map, so a value written with storeKey shows up in both later lookups. Nothing outlives
 * the object. The task, provisioning-problem and lifecycle methods keep no state here.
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

public class MemoryPlatformStorage implements PlatformStorage {

    static ESLLogger logger = ESLLogger.getLogger(MemoryPlatformStorage.class);

    /**
     * TreeMap keeps keys in natural string order, so a caller iterating queryConfiguration sees
     * "autoconfig.enabled" before "broadcast.enabled". It accepts null values, as for
     * wireless.channel, but throws NullPointerException on a null key.
     */
    private final Map<String, String> storage = new TreeMap<>();

    /**
     * Declares SerializeException because the two password entries are produced through hash,
     * which can fail.
     */
    public MemoryPlatformStorage() throws SerializeException {
        this.storage.put("config.initialized", "true");
        this.storage.put("system.id", "10000");
        this.storage.put("system.revision", "0");
        this.storage.put("system.serial", "unspecified");
        // The current and default password entries are both stored as salted hashes produced by
        // Password, not as plain text.
        this.storage.put("system.password", hash("admin"));
        this.storage.put("system.default.password", hash("admin"));
        this.storage.put("system.ssl", "false");
        this.storage.put("system.mode", DeviceMode.ACCESSPOINT.name());
        this.storage.put("autoconfig.enabled", "false");
        // The key exists but maps to null, so queryKey returns null just as for an unknown key,
        // while the map from queryConfiguration still contains the key.
        this.storage.put("wireless.channel", null);
        this.storage.put("network.hostname", "ap-device.example");
        this.storage.put("network.dhcp", "true");
        // The static network fields start as empty strings rather than null, so lookups return ""
        // for them.
        this.storage.put("network.address", "");
        this.storage.put("network.netmask", "");
        this.storage.put("network.gateway", "");
        this.storage.put("network.nameserver1", "");
        this.storage.put("network.nameserver2", "");
        this.storage.put("timesync.enabled", "false");
        this.storage.put("timesync.timeserver", "");
        this.storage.put("timesync.interval", "60");
        this.storage.put("msp.enabled", "false");
        this.storage.put("msp.host", "");
        this.storage.put("msp.port", "21");
        this.storage.put("msp.username", "anonymous");
        this.storage.put("msp.password", "");
        this.storage.put("msp.path", "");
        this.storage.put("msp.interval", "15");
        this.storage.put("broadcast.enabled", "true");
        this.storage.put("broadcast.interval", "5");
        this.storage.put("broadcast.port", "8000");
        this.storage.put("logging.level", "INFO");
        this.storage.put("logging.enabled", "false");
        this.storage.put("logging.host", "");
        this.storage.put("logging.port", "4560");
        this.storage.put("lf.enabled", "false");
        this.storage.put("ssl.strict", "false");
        this.storage.put("ssl.verifyhostname", "false");
        this.storage.put("ssl.clientcert", "false");
        this.storage.put("ws.port.http.enabled", "false");
        this.storage.put("ws.port.https.enabled", "false");
        this.storage.put("ws.port.accesspoint.ssl", "false");
        this.storage.put("ws.port.default.ssl", "false");
        this.storage.put("ws.port.jersey.ssl", "false");
        this.storage.put("thinapmode.enabled", "false");
        this.storage.put("thinap.port", "8888"); // default port
    }

    /**
     * Converts any exception thrown by Password into SerializeException, so the constructor only
     * has to declare that one checked type.
     */
    private String hash(String password) throws SerializeException {
        try {
            return Password.createFromPlainPassword("admin").getSaltedHash();
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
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
        return new ArrayList<>();
    }

    @Override
    public BackendTaskInfo queryTask(long id) throws SerializeException {
        return null;
    }

    /**
     * Returns the backing map itself rather than a copy, so a caller that modifies it changes what
     * queryKey returns afterwards.
     */
    @Override
    public Map<String, String> queryConfiguration() throws SerializeException {
        return this.storage;
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        return this.storage.get(key);
    }

    @Override
    public void storeKey(String key, String value) throws SerializeException {
        // Replaces any existing value for the key. A null value is kept as a mapping to null,
        // which queryKey then returns as null.
        this.storage.put(key, value);
    }

    @Override
    public void storeProvisioningProblem(String configurationId, String message) throws SerializeException {
    }

    @Override
    public void updateProvisioningProblems() throws SerializeException {
    }

    @Override
    public List<ProvisioningProblem> queryNewProvisioningProblems() throws SerializeException {
        return null;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void setInitializationMode(boolean initMode) {
    }

    @Override
    public void clearProvisioningEntries() throws SerializeException {
    }

    @Override
    public void clearProvisioningVPNFiles() throws SerializeException {
    }

}
