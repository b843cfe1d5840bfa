/*
 * Sends one update file to each access point in turn on its own thread. For each one, it sets the
 * table model status, reports progress to the user info view and then calls sendSoftwareUpdate.
 * After the loop it reports a summary and notifies the finished listener. A failure on one access
 * point is recorded and the loop moves on to the next.
 */
package at.draverel.esl.tools.softwareupdater;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.gui.userinfo.UserInfoView;
import at.draverel.esl.tools.softwareupdater.model.AccessPointTableModel;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.util.List;

public class SoftwareUpdateSender extends Thread{
	
	static ESLLogger logger = ESLLogger.getLogger(SoftwareUpdateSender.class);
	
	private final List<AccessPointService> accessPointServices;
	private final File updateFile;
	private final AccessPointTableModel accessPointModel;
	private final UserInfoView userInfoView;
	private final SoftwareUpdateFinishedListener listener;

	public SoftwareUpdateSender(List<AccessPointService> accessPointServices, File updateFile, AccessPointTableModel accessPointModel, UserInfoView userInfoView, SoftwareUpdateFinishedListener listener){
		this.accessPointServices = accessPointServices;
		this.updateFile = updateFile;
		this.accessPointModel = accessPointModel;
		this.userInfoView = userInfoView;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// Only successes are counted, and errors are derived as total minus successes: for 5
		// access points with 3 sent, the summary reads 3 updated and 2 errors.
		int updateSentCount = 0;
		userInfoView.addInfo("Sending update file %s to %d Access Point(s)", updateFile.getName(), accessPointServices.size());
		for(AccessPointService accessPointService : accessPointServices){
			try{
				// The status goes to SENDING_UPDATE and then to UPDATE_SENT or UPDATE_ERROR, so
				// the table shows each step.
				accessPointModel.setUpdateStatus(accessPointService, SoftwareUpdate.SENDING_UPDATE);
				userInfoView.addInfo("Sending update to Access Point with ID %d (%s)", accessPointModel.getAccessPointId(accessPointService), accessPointService.getServiceAddress().getHost());
				accessPointService.sendSoftwareUpdate(updateFile);
				accessPointModel.setUpdateStatus(accessPointService, SoftwareUpdate.UPDATE_SENT);
				updateSentCount++;
			} catch (WebserviceException exc) {
				accessPointModel.setUpdateStatus(accessPointService, SoftwareUpdate.UPDATE_ERROR);
				logger.warn("Error sending software to access point %s", accessPointModel.getAccessPointId(accessPointService));
				logger.logExceptionIfDebugEnabled(exc);
				userInfoView.addError("Error sending software to access point %s", accessPointModel.getAccessPointId(accessPointService));
				userInfoView.addException(exc);
			}
		}
		userInfoView.addInfo("Updated %d Access Point(s), %d error(s) ocurred.", updateSentCount, accessPointServices.size() - updateSentCount);
		// Called on this worker thread, not on the Swing event thread, after every access point
		// has been tried.
		listener.notifySoftwareUpdateFinished();
	}

}
