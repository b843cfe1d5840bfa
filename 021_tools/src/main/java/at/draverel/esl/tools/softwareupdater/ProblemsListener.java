/*
 * Turns reports of offline servers and offline access points into warning problems and shows their
 * union in a ProblemsView. Each change call fully replaces its own list and then calls
 * updateProblems, which rebuilds the combined list from both lists and posts it to the view on the
 * Swing event thread.
 */
package at.draverel.esl.tools.softwareupdater;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.service.ServiceClient;
import at.draverel.toolkit.gui.ProblemsView;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class ProblemsListener {
	
	private final ProblemsView problemsView;
	
	private Collection<Problem> problems;
	private Collection<Problem> offlineServers;
	private Collection<Problem> offlineAccessPoints;

	public ProblemsListener(ProblemsView problemsView) {
		this.problemsView = problemsView;
		this.problems = new CopyOnWriteArrayList<>();
		this.offlineServers = new CopyOnWriteArrayList<>();
		this.offlineAccessPoints = new CopyOnWriteArrayList<>();
	}

	public void offlineServersChanged(Collection<ServiceClient> offlineServiceClients) {
		// The list is replaced, not merged, so an empty input clears every warning of this kind.
		offlineServers.clear();
		for(ServiceClient serviceClient : offlineServiceClients){
			offlineServers.add(createOfflineServerProblem(serviceClient));
		}
		updateProblems();
	}

	public void offlineAccessPointsChanged(Map<Integer, AccessPointService> offlineAccessPointServices) {
		offlineAccessPoints.clear();
		for(Integer accessPointId : offlineAccessPointServices.keySet()){
			// One warning per map entry, keyed by ID; for ID 7 the title is "Offline Access Point
			// 7" and the text adds host and port.
			offlineAccessPoints.add(createOfflineAccessPointProblem(accessPointId, offlineAccessPointServices.get(accessPointId)));
		}
		updateProblems();
	}
	
	private synchronized void updateProblems(){
		problems.clear();
		problems.addAll(offlineServers);
		problems.addAll(offlineAccessPoints);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The shared problems collection itself is passed, so the view sees its contents
				// when this runs, which may already reflect a later update.
				problemsView.update(problems);
			}
		});
		
	}

	private Problem createOfflineAccessPointProblem(Integer accessPointId, AccessPointService accessPointService) {
		return new MessageProblem(ProblemSeverity.WARNING, String.format("Offline Access Point %d", accessPointId), 
				String.format("Access Point with ID %d (%s:%d) is not reachable", accessPointId, accessPointService.getServiceAddress().getHost(), accessPointService.getServiceAddress().getPort()));
	}

	private Problem createOfflineServerProblem(ServiceClient serviceClient) {
		return new MessageProblem(ProblemSeverity.WARNING, String.format("Offline Server (%s)", serviceClient.getHost()), 
				String.format("Server %s is not reachable", serviceClient.getHost()));
	}

}
