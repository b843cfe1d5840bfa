/*
 * Holds one access point's slot pipeline, access point, periodic task executor and HTTP server,
 * and stops them together. The slot pipeline can be replaced at runtime and sits in a volatile
 * field, so threads that read it see the newest one. Shutdown stops the HTTP server first, then
 * the executor, then the access point.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.http.AccessPointHttpServer;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.core.PeriodicTasksExecutor;
import at.draverel.toolkit.Shutdownable;

public class AccessPointModule implements Shutdownable {
	private volatile SlotPipeline slotPipeline;
	private final AccessPoint accessPoint;
	private final PeriodicTasksExecutor taskExecutor;
	private final AccessPointHttpServer httpServer;

	public AccessPointModule(SlotPipeline slotPipeline, AccessPoint accessPoint, PeriodicTasksExecutor taskExecutor,
			AccessPointHttpServer httpServer) {
		this.slotPipeline = slotPipeline;
		this.accessPoint = accessPoint;
		this.taskExecutor = taskExecutor;
		this.httpServer = httpServer;
	}
	
	public void setSlotPipeline(SlotPipeline slotPipeline){
		this.slotPipeline = slotPipeline;
	}
	
	public SlotPipeline getSlotPipeline() {
		return slotPipeline;
	}

	public AccessPoint getAccessPoint() {
		return accessPoint;
	}

	@Override
	public void shutdown() {
		httpServer.shutdown();
		taskExecutor.shutdown();
		// The access point may be null, so it is shut down only when one was given.
		if (accessPoint != null){
			accessPoint.shutdown();
		}
	}
}
