/*
 * In-memory PlatformStorage whose constructor fills a sorted map with a default value for each
 * platform key. The initialization flag is set to true, so waitForInitialization returns at once.
 * queryKey and storeKey read and write that map directly, and queryConfiguration hands out the map
 * itself, so changes made through it show up in later queries. The task, provisioning, shutdown
 * and initialization-mode methods do nothing beyond returning 0, null or an empty list.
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

/**
 * Provides default values for the keys in the platform database.
 *
 * @see PlatformStorage
 */
public class DummyPlatformStorage implements PlatformStorage {

    static ESLLogger logger = ESLLogger.getLogger(DummyPlatformStorage.class);

    /**
     * A TreeMap keeps keys in sorted order for queryConfiguration and accepts the null value
     * stored for the wireless channel; null keys are not allowed.
     */
    private final Map<String, String> storage = new TreeMap<String, String>();

    /**
     * Turns a plain value into the salted hash form kept in the password keys. Any exception from
     * Password is wrapped in SerializeException, which is why the constructor declares it.
     */
    private String hash(String password) throws SerializeException {
        try {
            return Password.createFromPlainPassword(password).getSaltedHash();
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public DummyPlatformStorage() throws SerializeException {
        //System info
        storage.put("config.initialized", "true");
        storage.put("system.id", "10000");
        storage.put("system.revision", "0");
        storage.put("system.serial", "unspecified");
        storage.put("system.password", hash("admin"));
        storage.put("system.default.password", hash("admin"));
        storage.put("system.ssl", "false");
        // Stored by constant name, which is the form load expects for DeviceMode.valueOf.
        storage.put("system.mode", DeviceMode.ACCESSPOINT.name());

        //autoconfig
        storage.put("autoconfig.enabled", "false");

        //Wireless settings
        storage.put("wireless.channel", null);

        //Network settings
        storage.put("network.hostname", "ap-station.example");
        // DHCP on with an empty gateway and name servers makes loadNetworkConfiguration pick the
        // host-name-only constructor; address and netmask are then not read.
        storage.put("network.dhcp", "true");
        storage.put("network.address", "");
        storage.put("network.netmask", "");
        storage.put("network.gateway", "");
        storage.put("network.nameserver1", "");
        storage.put("network.nameserver2", "");

        //Timesync settings
        storage.put("timesync.enabled", "false");
        storage.put("timesync.timeserver", "");
        // Parsed as an Integer by load, so it must stay numeric text.
        storage.put("timesync.interval", "60");

        //MSP settings
        storage.put("msp.enabled", "false");
        storage.put("msp.host", "");
        storage.put("msp.port", "21");
        storage.put("msp.username", "anonymous");
        storage.put("msp.password", "");
        storage.put("msp.path", "");
        storage.put("msp.interval", "15");

        //Broadcast settings
        storage.put("broadcast.enabled", "true");
        storage.put("broadcast.interval", "5");
        storage.put("broadcast.port", "8000");

        //Logging settings
        storage.put("logging.level", "INFO");
        storage.put("logging.enabled", "false");
        storage.put("logging.host", "");
        storage.put("logging.port", "4560");

        //Low frequency driver settings
        storage.put("lf.enabled", "false");

        //SSL settings
        storage.put("ssl.strict", "false");
        storage.put("ssl.verifyhostname", "false");
        storage.put("ssl.clientcert", "false");
        storage.put("ws.port.http.enabled", "true");
        storage.put("ws.port.https.enabled", "false");
        storage.put("ws.port.accesspoint.ssl", "false");
        // loadWebserviceConfiguration maps plain boolean text here, so "false" becomes
        // ENABLED_NORMAL.
        storage.put("ws.port.default.ssl", "false");
        storage.put("ws.port.jersey.ssl", "false");
    }

    @Override
    public long insertTask(BackendTaskInfo taskInfo)
            throws SerializeException {
        // Nothing is stored and every call returns id 0; queryTasks below returns a new empty list
        // each time.
        return 0;
    }

    @Override
    public BackendTaskInfo queryNextTask() throws SerializeException {
        return null;
    }

    @Override
    public void closeTask(long id, BackendTaskStatus status)
            throws SerializeException {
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
        // Returns the backing map itself, not a copy, unlike FilePlatformStorage, which builds a
        // new map.
        return storage;
    }

    @Override
    public String queryKey(String key) throws SerializeException {
        return storage.get(key);
    }

    @Override
    public void storeKey(String key, String value) throws SerializeException {
        storage.put(key, value);
    }

    @Override
    public void storeProvisioningProblem(String configurationId, String message)
            throws SerializeException {
    }

    @Override
    public void updateProvisioningProblems() throws SerializeException {
    }

    @Override
    public List<ProvisioningProblem> queryNewProvisioningProblems()
            throws SerializeException {
        // Returns null rather than an empty list.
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
