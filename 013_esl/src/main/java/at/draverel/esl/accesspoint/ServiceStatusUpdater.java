package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceStatus;

import org.joda.time.DateTime;
import org.w3c.dom.Document;

/**
 * AP<->GW listener to be notified of new status that has to be forwarded to
 * GW.
 *
 */
public interface ServiceStatusUpdater {

    /**
     * Returns the status as a W3C DOM document, for callers that need it as XML rather than as a
     * ServiceStatus value.
     */
    Document getServiceStatusDocument();

    /**
     * Returns the current service status.
     *
     * @return service status
     */
    ServiceStatus getServiceStatus();

    /**
     * Update the status, optionally force resend and set the last updated time
     *
     * @param forceResend  true for force re-sending status to GW
     * @param lastUpdated  time of update
     */
    void update(boolean forceResend, DateTime lastUpdated);

    /**
     * Get the currently known environment properties.
     *
     * @return environment properties
     */
    EnvironmentProperties getEnvironmentProperties();

}
