/*
 * Runs a background discovery loop over SSH that searches for licensed Lancom access points at the
 * interval set in the current settings. Each result list is published through an AtomicReference
 * that getResults takes and clears. setSettings may swap the settings while the loop runs, and
 * stop ends the loop and shuts the client down.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceManager;
import at.draverel.toolkit.lancom.LancomConfiguration;
import at.draverel.toolkit.lancom.LancomDiscoveryClient;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.sshtools.ssh.SshException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LancomDiscoverer implements Runnable {
    private static ESLLogger logger = ESLLogger.getLogger(LancomDiscoverer.class);

    private volatile boolean shutdownRequested = false;
    private volatile LancomModuleSettings settings;
    private final LancomDiscoveryClient client;
    /**
     * Holds only the latest finished search; a new search replaces a list that was never fetched.
     */
    private final AtomicReference<List<LancomConfiguration>> resultRef;
    private final AccessPointServiceManager licensedAccessPoints;

    public LancomDiscoverer(LancomModuleSettings settings, AccessPointServiceManager licensedAccessPoints) throws SshException {
        this.licensedAccessPoints = licensedAccessPoints;
        client = new LancomDiscoveryClient();
        resultRef = new AtomicReference<List<LancomConfiguration>>(null);
        this.settings = settings;
    }


    /**
     * Returns null when nothing new has arrived since the last call, so each list is handed out at
     * most once.
     */
    List<LancomConfiguration> getResults() {
        return resultRef.getAndSet(null);
    }

    public void setSettings(LancomModuleSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        // Starting at zero makes the first iteration search at once, provided settings are
        // present.
        long lastDiscoveryTime = 0;
        while (!shutdownRequested) {
            long currentTime = System.currentTimeMillis();
            // Read once per iteration so that one search never mixes values from two settings
            // objects.
            LancomModuleSettings currentSettings = settings;
            if (currentSettings != null) {
                if (currentTime - lastDiscoveryTime >= currentSettings.getDiscoveryIntervalInMilliseconds()) {
                    logger.info("Started lancom discovery.");
                    try {
                        // Set before the search, so a search that throws IOException is not
                        // retried until the full interval has passed again.
                        lastDiscoveryTime = currentTime;
                        client.setDuration(currentSettings.getDiscoveryDurationInSeconds());
                        client.setMaxTimeouts(currentSettings.getMaxTimeouts());
                        client.setTimeout(currentSettings.getReadTimeoutInMilliseconds());
                        client.setCredentials(currentSettings.getUsername(), currentSettings.getPassword());

                        // Only the IDs of the currently licensed access points are passed; Guava's
                        // transform maps them through a lazy view rather than a copy.
                        resultRef.set(client.search(Collections2.transform(licensedAccessPoints.getAccessPoints(), new Function<AccessPointService, Integer>() {
                            @Override
                            public Integer apply(AccessPointService accessPointService) {
                                return accessPointService.getAccessPointId();
                            }
                        })));
                    } catch (IOException ioe) {
                        logger.logException(ioe);
                    }
                    logger.info("Finished lancom discovery.");
                }
            }

            try {
                if (!shutdownRequested) {
                    // The loop wakes every two seconds to check for shutdown and the interval, so
                    // a search can start up to two seconds late.
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                //ignore and let the loop terminate if necessary
            }
        }
    }

    public boolean isRunning() {
        return !shutdownRequested;
    }

    /**
     * Setting the flag before shutting the client down lets the loop exit after the current search
     * or sleep ends.
     */
    public void stop() {
        shutdownRequested = true;
        client.shutdown();
    }
}
