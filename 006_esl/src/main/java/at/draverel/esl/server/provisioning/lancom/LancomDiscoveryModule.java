/*
 * Runs Lancom access point discovery on a background discoverer thread and exposes it through the
 * provisioning discovery interface. start creates and launches a LancomDiscoverer under the lock,
 * receive forwards new settings to a running one, and stop or shutdown halt it; after shutdown,
 * start no longer does anything. search takes the discoverer's latest configurations and turns
 * each one that has a non-blank AP id into a common config holder and an AccessPointInfo. Along
 * the way it reports incomplete discoveries and pushes device details to access points that are
 * already configured. getDiscoveredAccessPoints hands out a copy of the stored infos only while
 * discovery is enabled.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.ThinAccessPointService;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.discovery.DiscoveryMode;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.discovery.SearchResult;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.lancom.ConnectResult;
import at.draverel.toolkit.lancom.LancomConfigOption;
import at.draverel.toolkit.lancom.LancomConfiguration;
import at.draverel.toolkit.lancom.LancomInfo;
import at.draverel.toolkit.log.ESLLogger;

import com.sshtools.ssh.SshException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class LancomDiscoveryModule implements DiscoveryModule {

    private static ESLLogger logger = ESLLogger.getLogger(LancomDiscoveryModule.class);

    private final AccessPointProvisioningQueries apProvQueries;
    private final AccessPointInfoDataset infoDataset;
    /**
     * Snapshot from the latest search, replaced as a whole each time; guarded by synchronizing on
     * the list itself, not by lock.
     */
    private final LinkedList<AccessPointInfo> discoveredAPs = new LinkedList<>();
    /**
     * Set only by init; when false, getDiscoveredAccessPoints returns an empty list and empties
     * the snapshot.
     */
    private boolean discoveryEnabled;
    /**
     * Guards discoverer and shutdownRequested; reentrant because shutdown calls stop while already
     * holding it.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Non-null from a successful start until stop; isRunning reports exactly this.
     */
    private LancomDiscoverer discoverer;
    /**
     * Last settings from receive, handed to a new discoverer in start; still null if start runs
     * before any receive.
     */
    private LancomModuleSettings settings;
    /**
     * Once set by shutdown it is never reset, so later start calls create no discoverer.
     */
    private boolean shutdownRequested;

    public LancomDiscoveryModule(final AccessPointProvisioningQueries apProvQueries, final AccessPointInfoDataset infoDataset) {
        this.apProvQueries = apProvQueries;
        this.infoDataset = infoDataset;
        shutdownRequested = false;
    }

    /**
     * Returns an empty result when no discoverer exists or it has no results yet. Configurations
     * with a blank AP id are skipped, so they appear neither in the result nor in discoveredAPs.
     */
    @Override
    public SearchResult search() {
        SearchResult result = new SearchResult();
        List<LancomConfiguration> lancomConfigs = null;

        // Only the read of the results happens under the lock; the translation below runs outside
        // it, so start, stop and receive are not held up by it.
        lock.lock();
        try {
            if (discoverer != null) {
                lancomConfigs = discoverer.getResults();
            }
        } finally {
            lock.unlock();
        }
        if (lancomConfigs == null) {
            return result;
        }

        // Cleared before rebuilding, so incomplete, unavailable and authentication messages from
        // an earlier search do not linger.
        apProvQueries.clearDiscoveryRelated();

        synchronized (discoveredAPs) {
            discoveredAPs.clear();
            for (LancomConfiguration lancomConfig : lancomConfigs) {
                if (StringUtils.isNotBlank(lancomConfig.getApId())) {
                    LancomConfigHolder lch = ConfigTranslator.fromLancomToCommon(lancomConfig);
                    // report why the discovery of this access point stayed incomplete
                    String authenticationResult = lancomConfig.get(LancomConfigOption.AUTHENTICATION_RESULT);
                    // Reported only when the holder is incomplete and the discoverer stored a
                    // connect result; that string goes through ConnectResult.valueOf, so it has to
                    // be an exact constant name.
                    if (lch.isIncomplete() && authenticationResult != null && !authenticationResult.isEmpty()) {
                        apProvQueries.discoveryIncompleteFor(lch.getBasicConfig().getApId());
                        ConnectResult res = ConnectResult.valueOf(authenticationResult);
                        // Any other result, for example SUCCESS, leaves only the incomplete mark.
                        if (res == ConnectResult.CONNECT_ERROR) {
                            apProvQueries.apNotAvailable(lch.getBasicConfig().getApId());
                        } else if (res == ConnectResult.AUTHENTICATION_ERROR) {
                            apProvQueries.authenticationFailed(lch.getBasicConfig().getApId());
                        }
                    }

                    ServiceAddress servAddress;
                    // Service port follows the same rule as LancomServiceModule: the device's UDP
                    // port if it reported one, else the Lancom default port.
                    if (lch.isUdpPortSet()) {
                        servAddress = new ServiceAddress(false, lch.getBasicConfig().getAddress(), lch.getUdpPort());
                    } else {
                        servAddress = new ServiceAddress(false, lch.getBasicConfig().getAddress(), AccessPointType.LANCOM.getDefaultPort());
                    }
                    // Management address is always the AP address on port 80.
                    ServiceAddress managementAddress = new ServiceAddress(false, lch.getBasicConfig().getAddress(), 80);
                    // Created with an undefined version; the firmware version is filled in below
                    // only if it parses.
                    AccessPointInfo newInfo = AccessPointInfo.createDiscovered(lch.getBasicConfig().getApId(),
                            servAddress, managementAddress, Version.UNDEFINED, null);
                    newInfo.setName(lch.getBasicConfig().getAddress()); // initial AP name is its ip address
                    newInfo.setSerial(lch.getSerialNumber());
                    newInfo.setTypeIdentifier(lancomConfig.getDevice());

                    try {
                        // On a parse failure the warning is logged and the info keeps the version
                        // it was created with, so one odd firmware string does not drop the AP.
                        newInfo.setVersion(Version.fromLancomVersion(lancomConfig.getFirmwareVersion()));
                    } catch (IllegalArgumentException exc) {
                        logger.warn("Could not parse Lancom version for input %s: %s", lancomConfig.getFirmwareVersion(), exc.getMessage());
                        logger.logExceptionIfDebugEnabled(exc);
                    }

                    // Controller address and wireless channel are copied only when the device
                    // reported them.
                    if (lch.isSet(LancomFields.CONTROLLER_IP)) {
                        newInfo.setServer(lch.getControllerAddress());
                    }

                    if (lch.getBasicConfig().isSet(BasicFields.WIRELESS_CHANNEL)) {
                        newInfo.setChannel(lch.getBasicConfig().getWirelessChannel());
                    }

                    // For each discovered AP, pushes serial, type and version to its configured
                    // service and dataset record, if one exists.
                    updateConfiguredLancomInfo(newInfo);
                    discoveredAPs.add(newInfo);
                    result.add(lch);

                }
            }

            // Debug listing of every holder added during this search.
            if (logger.isDebugEnabled()) {
                logger.debug("Discovered LANCOM data:");
                for (BaseExtConfigHolder configHolder : result.foundAccessPoints()) {
                    logger.debug(configHolder.toString());
                }
            }

        }

        return result;
    }

    /**
     * Updates AP info data for already configured Lancom access points.<br />
     * In case of unconfigured access points this method does nothing.
     *
     * @param newInfo	discovered information.
     */
    private void updateConfiguredLancomInfo(final AccessPointInfo newInfo) {
        AccessPointService accessPointService = infoDataset.getService(newInfo.getAccessPointId());
        // Only thin services take the Lancom details; any other service type is left untouched.
        if (accessPointService != null && accessPointService instanceof ThinAccessPointService) {
            ((ThinAccessPointService) accessPointService).notifyLancomInformation(new LancomInfo(newInfo.getAccessPointId(), newInfo.getSerial(), newInfo.getTypeIdentifier(), newInfo.getVersion()));
        }

        // if present also update information in dataset
        try {
            // Read without a transaction; fields are set on the returned record only when it
            // exists and is not itself a discovered entry.
            AccessPointInfo accessPointInfo = infoDataset.queryById(newInfo.getAccessPointId(), NoTransaction.get());
            if (accessPointInfo != null && !accessPointInfo.isDiscovered()) {
                accessPointInfo.setTypeIdentifier(newInfo.getTypeIdentifier());
                accessPointInfo.setSerial(newInfo.getSerial());
                accessPointInfo.setVersion(newInfo.getVersion());
                // set name to what the AP has, so that changed names will show up
                accessPointInfo.setName(newInfo.getName());
            }
        } catch (DatasetException exc) {
            // Dataset failures are logged and swallowed, so one AP cannot abort the search loop.
            logger.warn("Could not update Lancom AP type: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * True while a discoverer created by start has not been stopped.
     */
    @Override
    public boolean isRunning() {
        return discoverer != null;
    }

    /**
     * While discovery is enabled, returns a copy so callers can iterate while search refills the
     * list. Otherwise it returns an immutable empty list and discards any stored snapshot.
     */
    @Override
    public List<AccessPointInfo> getDiscoveredAccessPoints() {
        List<AccessPointInfo> result;
        if (discoveryEnabled) {
            synchronized (discoveredAPs) {
                result = new ArrayList<>(discoveredAPs);
            }
        } else {
            synchronized (discoveredAPs) {
                if (!discoveredAPs.isEmpty()) {

                    discoveredAPs.clear();
                }
            }
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Only the discovery flag is kept; sslEnabled is not used.
     */
    @Override
    public void init(final boolean sslEnabled, final boolean discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }

    /**
     * Other settings types are ignored. The new settings are kept for later start calls and, under
     * the lock, passed to a discoverer that is already running.
     */
    @Override
    public void receive(final ModuleSpecificSettings newSettings) {
        if (newSettings instanceof LancomModuleSettings) {
            settings = (LancomModuleSettings) newSettings;
            lock.lock();
            try {
                if (discoverer != null) {
                    discoverer.setSettings(settings);
                }
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Under the lock, and only if shutdown was not requested, builds a discoverer from the current
     * settings and the configured-and-licensed AP manager, then runs it on a thread named
     * LancomDiscoverer. An SshException from construction is logged, and no thread starts.
     */
    @Override
    public void start() {
        lock.lock();
        try {
            if (!shutdownRequested) {
                try {
                    discoverer = new LancomDiscoverer(settings, infoDataset.getConfiguredAndLicensedAccessPointManager());
                    Thread thread = new Thread(discoverer);
                    thread.setName("LancomDiscoverer");
                    thread.start();
                } catch (SshException exc) {
                    logger.error("Could not start lancom discovery thread: %s", exc.getMessage());
                    logger.logException(exc);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops and drops the discoverer, so isRunning turns false and search returns empty results;
     * does nothing when none exists.
     */
    @Override
    public void stop() {
        lock.lock();
        try {
            if (discoverer != null) {
                discoverer.stop();
                discoverer = null;
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void shutdown() {
        lock.lock();
        try {
            // The flag is set before stopping, so a start that is waiting on the lock sees it
            // afterwards and creates nothing; stop re-enters the same lock.
            shutdownRequested = true;
            stop();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public DiscoveryMode getMode() {
        return DiscoveryMode.WORK_IN_BACKGROUND;
    }
}
