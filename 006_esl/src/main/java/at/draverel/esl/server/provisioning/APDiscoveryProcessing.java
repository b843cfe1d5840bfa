/*
 * Runs the provisioning module and a sweep that times out discovered access points as periodic
 * tasks, with a reload time of 5000. The constructor starts the provisioning module before
 * registering both tasks. Shutdown stops the provisioning module's background discovery before the
 * base executor shuts down.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.OneTimeTaskExecutor;
import at.draverel.esl.server.DiscoveredAccessPointsHolder;

public class APDiscoveryProcessing extends DefaultPeriodicTasksExecutor {

    private final ProvisioningModule provisioningModule;

    private final DiscoveredAccessPointsHolder discoveredWelrilixAPs;

    public APDiscoveryProcessing(ProvisioningModule provisioningModule, DiscoveredAccessPointsHolder discoveredImagoAPs, OneTimeTaskExecutor oneTimeTaskExecutor) {
        super(false, oneTimeTaskExecutor);
        this.provisioningModule = provisioningModule;
        this.discoveredWelrilixAPs = discoveredImagoAPs;
        // Starts every discovery module in WORK_IN_BACKGROUND mode among the types registered in
        // the ProvisioningModule constructor, before any periodic task is added.
        this.provisioningModule.start();
        addProcessingTask(provisioningModule);
        // Second task: each run drops discovered access points that have timed out from the shared
        // holder.
        addProcessingTask(new ESLProcessingTask() {

            public void run() throws Exception {
                APDiscoveryProcessing.this.discoveredWelrilixAPs.timeoutDiscoveredAccessPoints();
            }

        });
    }

    public long getReloadTime() {
        return 5000l;
    }

    @Override
    public void shutdown() {
        if (provisioningModule != null) {
            provisioningModule.shutdown();
        }
        // The provisioning module is stopped first, then the executor itself.
        super.shutdown();
    }

}
