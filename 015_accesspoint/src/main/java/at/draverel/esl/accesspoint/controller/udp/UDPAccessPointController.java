/*
 * Manages UDP thin access points. It builds a UDPAccessPointModel and a UDPAPDispatcher over the
 * local port range, then wraps each known configuration in a UDPAccessPoint that shares that
 * dispatcher. Adding, removing and shutting down access points go through the model. Shutting down
 * the controller shuts down the dispatcher and with it every UDP client. Replacing the model also
 * replaces the dispatcher.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.esl.accesspoint.UDPAccessPoint;
import at.draverel.esl.accesspoint.controller.AccessPointController;
import at.draverel.esl.accesspoint.controller.AccessPointInfoHolder;
import at.draverel.esl.accesspoint.controller.AccessPointModel;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

public class UDPAccessPointController extends AccessPointController {

	private static ESLLogger logger = ESLLogger.getLogger(UDPAccessPointController.class);

	private UDPAccessPointModel model;
	private UDPAPDispatcher dispatcher;

	private final int startingLocalPort;
	private final int lastLocalPort;

	public UDPAccessPointController(final boolean removeOnShutdown, final int startingLocalPort,
			final int lastLocalPort, final AccessPointInfoHolder infoHolder)
			throws InitializationException {
		this(removeOnShutdown, false, startingLocalPort, lastLocalPort, infoHolder);
	}

	public UDPAccessPointController(final boolean removeOnShutdown, final boolean ignoreAccessPointId,
			final int startingLocalPort, final int lastLocalPort, final AccessPointInfoHolder infoHolder)
			throws InitializationException {

		super(removeOnShutdown, ignoreAccessPointId, infoHolder);

		// The port range must be stored before initializeModelAndDispatch, which passes it to the
		// dispatcher.
		this.startingLocalPort = startingLocalPort;
		this.lastLocalPort = lastLocalPort;

		initializeModelAndDispatch();
	}

	@Override
	protected void initializeModelAndDispatch() throws InitializationException {
		model = new UDPAccessPointModel();
		// The dispatcher is created before the access points because each access point is
		// constructed with it.
		dispatcher = new UDPAPDispatcher(model, startingLocalPort, lastLocalPort, infoHolder);
		for (Integer key : model.getAccessPointKeys()) {
			UDPAccessPoint accessPoint = createUDPAccessPoint(model.getConfiguration(key));
			model.addAccessPoint(key, accessPoint);
		}
	}

	private UDPAccessPoint createUDPAccessPoint(final ThinAccessPointConfiguration configuration)
			throws InitializationException {
		logger.debug("Starting UDP access point with configuration: %s", configuration.toString());
		return new UDPAccessPoint(configuration, dispatcher, ignoreAccessPointId);
	}

	@Override
	protected void shutdownAccessPoint(final Integer key) {
		if (model.isRunning(key)) {
			logger.info("Shutting down access point %s", key);
			UDPAccessPoint accessPoint = model.getAccessPoint(key);
			accessPoint.shutdown();
			if (removeOnShutdown) {
				model.removeAccessPoint(key);
			}
		}
	}

	@Override
	public void addAccessPoint(ThinAccessPointConfiguration configuration) throws InitializationException {
		UDPAccessPoint udpAccessPoint = createUDPAccessPoint(configuration);
		model.addAccessPoint(configuration.getAccessPointId(), udpAccessPoint);
	}

	@Override
	public void removeAccessPoint(ThinAccessPointConfiguration configuration) {
		shutdownAccessPoint(configuration.getAccessPointId());
		configuration.getServerConfiguration().shutdown();
		model.removeAccessPoint(configuration.getAccessPointId());
	}

	@Override
	protected void innerShutdown() {
		// shutdown all in the dispatch
		dispatcher.shutdown();
	}

	@Override
	protected List<Integer> getAccessPointKeys() {
		return model.getAccessPointKeys();
	}

	public AccessPointModel<UDPAccessPoint> getModel() {
		return model;
	}

	/**
	 * The old dispatcher is shut down first, so its clients close their sockets before the new
	 * dispatcher starts with the same port range.
	 */
	public void setModel(final UDPAccessPointModel model) {
		// shutdown old dispatcher
		dispatcher.shutdown();
		this.model = model;

		dispatcher = new UDPAPDispatcher(model, startingLocalPort, lastLocalPort, infoHolder);
	}

	@Override
	public boolean isRunning(ThinAccessPointConfiguration configuration) {
		return model.isRunning(configuration);
	}

}
