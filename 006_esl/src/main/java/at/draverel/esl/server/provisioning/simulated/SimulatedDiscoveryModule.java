/*
 * Discovery module that performs no discovery at all. Every lifecycle and settings call returns
 * without doing anything, isRunning is always false, and no access points are ever reported.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.discovery.DiscoveryMode;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.discovery.SearchResult;

import java.util.Collections;
import java.util.List;

public class SimulatedDiscoveryModule implements DiscoveryModule {

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void receive(ModuleSpecificSettings settings) {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void init(boolean sslEnabled, boolean discoveryEnabled) {
    }

    @Override
    public List<AccessPointInfo> getDiscoveredAccessPoints() {
        return Collections.emptyList();
    }

    @Override
    public DiscoveryMode getMode() {
        // Reports background mode even though nothing ever runs.
        return DiscoveryMode.WORK_IN_BACKGROUND;
    }

    @Override
    public SearchResult search() {
        // Returns a new, default-constructed result on every call, so callers never share an
        // instance.
        return new SearchResult();
    }

}
