/*
 * Turns access point events into partial provisioning tasks on the inherited one-time task queue.
 * Adding an access point always queues the shared task built in the constructor, while removing
 * one builds a new task bound to that access point's id.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.DefaultOneTimeTaskExecutor;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.server.provisioning.PartialProvisioningProcessingTask;
import at.draverel.esl.server.provisioning.ProvisioningModule;

/**
 * Puts provisioning tasks on the task queue when access points are added or removed
 */
public class ProvisioningOneTimeTaskExecutor extends DefaultOneTimeTaskExecutor implements AccessPointListener {
    /**
     * Reused for every added access point; the arguments of addAccessPoint are not passed to it.
     */
    private final PartialProvisioningProcessingTask task;
    private final ProvisioningModule provModule;
    private final TransactionSupplier transactionSupplier;

    public ProvisioningOneTimeTaskExecutor(TransactionSupplier transactionSupplier, ProvisioningModule provModule) {
        this.transactionSupplier = transactionSupplier;
        this.task = new PartialProvisioningProcessingTask(transactionSupplier, provModule);
        this.provModule = provModule;
    }

    private void putOnQueue() {
        putOnQueue(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAccessPoint(int accessPointId, ServiceAddress serviceAddress, boolean isConfigEntryAuto) {
        putOnQueue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAccessPoint(int accessPointId) {
        // A fresh task is needed here because it must carry the removed access point's id.
        PartialProvisioningProcessingTask task = new PartialProvisioningProcessingTask(transactionSupplier, provModule, accessPointId);
        putOnQueue(task);
    }
}
