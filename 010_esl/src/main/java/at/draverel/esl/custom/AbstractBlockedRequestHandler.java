/*
 * Gives blocked-request handlers the current service status through an injected provider.
 */
package at.draverel.esl.custom;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.ServiceStatusProvider;
import at.draverel.toolkit.http.BlockedRequestHandler;

public abstract class AbstractBlockedRequestHandler implements BlockedRequestHandler {

    private ServiceStatusProvider serviceStatusProvider;

    public void setServiceStatusProvider(
            ServiceStatusProvider serviceStatusProvider) {
        this.serviceStatusProvider = serviceStatusProvider;
    }

    protected ServiceStatus getServiceStatus() {
        // setServiceStatusProvider must be called first; until then the field is null and this
        // throws NullPointerException.
        return serviceStatusProvider.getServiceStatus();
    }
}
