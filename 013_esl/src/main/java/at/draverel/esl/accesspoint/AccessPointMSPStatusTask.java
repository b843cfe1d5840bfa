/*
 * Periodic task that uploads the access point's service status to the MSP when MSP is enabled and
 * enough whole minutes have passed since the last upload. The listener supplies the status, and
 * lastUploadTime is the only state kept between runs.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.esl.msp.MSPStatusXMLUploader;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class AccessPointMSPStatusTask implements ESLProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointMSPStatusTask.class);

    private final AccessPointConfigurationManager configurationManager;
    private final MSPStatusXMLUploader uploader;
    private final AccessPointCommonDataListener accessPointDataListener;

    /**
     * Starts at construction time, so the first upload happens only after a full interval has
     * passed.
     */
    private DateTime lastUploadTime;

    public AccessPointMSPStatusTask(final AccessPointCommonDataListener accessPointDataListener,
                                    final AccessPointConfigurationManager configurationManager) throws InitializationException {

        lastUploadTime = DateTime.now();
        this.accessPointDataListener = accessPointDataListener;
        this.configurationManager = configurationManager;

        uploader = new MSPStatusXMLUploader();
    }

    @Override
    public void run() throws Exception {

        logger.debug("Running AccessPointMSPStatusTask");

        final DateTime now = DateTime.now();

        final MSPConfiguration mspConfiguration = configurationManager.getMspConfiguration();
        if (mspConfiguration.isEnabled()) {
            // Counts whole minutes only. With an interval of 5 and a last upload at 10:00:00, a
            // run at 10:04:59 gives 4 and skips, while a run at 10:05:00 gives 5 and uploads.
            final int minutes = Minutes.minutesBetween(lastUploadTime, now).getMinutes();
            if (minutes >= mspConfiguration.getUploadInterval()) {
                uploader.uploadToMSP(mspConfiguration, accessPointDataListener.getServiceStatus());
                // Set only after the upload returns. If uploadToMSP throws, the time stays as it
                // was and the next run tries again.
                lastUploadTime = now;
            }
        }
    }
}
