/*
 * Runs as a processing task that uploads the service status to MSP when the feature is enabled. It
 * uploads only once the configured interval in minutes has passed since the last upload. The
 * configuration is rebuilt on every run, and the timer starts at construction.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.ESLService;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.esl.msp.MSPStatusXMLUploader;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class ServerMSPStatusTask implements ESLProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger(ESLProcessingTask.class);

    private MSPStatusXMLUploader uploader;
    private ESLService eslService;

    /**
     * Starts at construction, so the first upload waits one full interval rather than happening on
     * the first run.
     */
    private DateTime lastUploadTime = DateTime.now();

    public ServerMSPStatusTask(ESLService eslService) throws InitializationException {
        this.eslService = eslService;
        this.uploader = new MSPStatusXMLUploader();
    }

    @Override
    public void run() throws Exception {

        MSPConfiguration mspConfiguration = MSPConfigurationBuilder.createMSPConfigurationForServer(new EnvironmentProperties(true));
        if (mspConfiguration.isEnabled()) {
            // minutesBetween counts whole minutes: with an interval of 5, an elapsed time of 4m59s
            // gives 4 and nothing is uploaded yet.
            if (Minutes.minutesBetween(lastUploadTime, DateTime.now()).getMinutes() >= mspConfiguration.getUploadInterval()) { // check time elapsed

                uploader.uploadToMSP(mspConfiguration, eslService.getServiceStatus(UserId.SYSTEM));

                // Set only after the upload returns, so a throwing upload leaves the old time and
                // the next run tries again.
                lastUploadTime = DateTime.now();
            }
        }
    }
}
