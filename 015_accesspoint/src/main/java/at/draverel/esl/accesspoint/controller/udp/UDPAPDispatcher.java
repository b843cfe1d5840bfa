/*
 * Keeps one UDPClient per thin access point id, each bound to a local port taken from a sorted
 * pool built from the configured range. The base dispatcher's hooks create missing clients,
 * recreate clients whose remote port changed, and drop clients whose configuration is gone,
 * returning their local ports to the pool. Incoming datagrams arrive in receivedData, which stamps
 * the access point's last-message time and hands the packet on. That timestamp drives the
 * five-second timeout that sets ONLINE/OFFLINE status and decides whether an init message is sent.
 * Outgoing data goes through forwardMessage to the matching client.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.esl.accesspoint.AccessPointMessageForwarder;
import at.draverel.esl.accesspoint.UDPAccessPoint;
import at.draverel.esl.accesspoint.controller.AccessPointInfoHolder;
import at.draverel.esl.accesspoint.controller.BaseAPDispatcher;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

public class UDPAPDispatcher extends BaseAPDispatcher<UDPAccessPoint> implements UDPReceiveStrategy,
		AccessPointMessageForwarder {
	
	private static final ESLLogger logger = ESLLogger
			.getLogger(UDPAPDispatcher.class);
	
	private static final int COMMUNICATION_TIMEOUT_SECONDS = 5;
	private static final String INIT_MESSAGE = "init";
	
	/**
	 * Both maps are keyed by access point id.
	 */
	private final Map<Integer, UDPClient> clients = new ConcurrentHashMap<>();
	private final Map<Integer, DateTime> lastMessages = new ConcurrentHashMap<>();
	private final SortedSet<Integer> availableLocalPorts = new TreeSet<>();

	private final AccessPointInfoHolder infoHolder;
	
	public UDPAPDispatcher(final UDPAccessPointModel model,
			final int startingLocalPort, final int lastLocalPort,
			final AccessPointInfoHolder infoHolder) {
		super(model);
		
		this.infoHolder = infoHolder;

		// The range is inclusive, e.g. 5000 to 5002 gives three ports; if the start is above the
		// end, the pool is empty.
		for (int idx=startingLocalPort; idx<=lastLocalPort; idx++) {
			availableLocalPorts.add(idx);
		}
		// Starts the base dispatcher only after the port pool and infoHolder are in place.
		start();
	}

	/**
	 * Hands out the lowest free port, or null when the pool is exhausted.
	 */
	private Integer getNewLocalPort() {
		if (availableLocalPorts.isEmpty()) return null;

		Integer tempPort = availableLocalPorts.first();
		availableLocalPorts.remove(tempPort);
		
		return tempPort;
	}

	private void returnLocalPort(final Integer port) {
		availableLocalPorts.add(port);
	}

	@Override
	protected void periodicInitialization() {
		// nothing to be done for UDP
	}

	@Override
	protected void innerShutdown() {
		for (UDPClient client : clients.values()) {
			client.shutdown();
		}
		clients.clear();
	}
	
	/**
	 * Tries ports in ascending order until a client is created or the pool runs dry. Ports that
	 * fail with SocketException go into boundPorts instead of back into the pool, because
	 * otherwise first() would return the same port again and loop forever.
	 */
	private void createClient(final Integer apId, final int port, final LinkedList<Integer> boundPorts) {
		boolean creationNotSuccessful = true;
		
		do {
			Integer newLocalPort = null;
			try {
				newLocalPort = getNewLocalPort();
				if (newLocalPort == null) {
					logger.error("Could not create UDP client, no local port available.");
					break;
				}
				UDPClient client = new UDPClient(this, apId, port, newLocalPort);
				client.start();
				client.setName(apId);
				clients.put(apId, client);
				logger.info("Added client for %d with local port %d.", apId, newLocalPort);

				if (infoHolder != null) infoHolder.setLocalPort(apId, newLocalPort);
				
				creationNotSuccessful = false;
				
			} catch (SocketException se) {
				boundPorts.add(newLocalPort);
				
				logger.warn("Local port %d is already bound to a different process.", newLocalPort);
			}
		} while (creationNotSuccessful);
		
		if (creationNotSuccessful) {
			logger.error("Could not create UDP socket for AP = %d, was most likely unable to find free local port.", apId);
		}
	}
	
	/**
	 * When the existing client does not report running on the configured remote port, it is torn
	 * down, freeing its local port. It is rebuilt only if the access point is not permanently
	 * offline.
	 */
	private void recreateClientIfWrongPort(final Integer apId, final int port, final boolean permanentlyOffline, 
				final LinkedList<Integer> boundPorts) {
		UDPClient client = clients.get(apId);
		if (client != null &&
				!client.runningOnPort(port)) {
			removeClient(apId);
			if (!permanentlyOffline) {
				createClient(apId, port, boundPorts);
			}
		}
	}

	private boolean isClientAvailable(final Integer apId) {
		return clients.containsKey(apId);
	}

	@Override
	protected void createClientsIfNotPresentFor(final Collection<ThinAccessPointConfiguration> runningConfigurations) {
		// Collects ports found bound elsewhere during the whole pass; they are re-added at the end
		// so later passes retry them.
		LinkedList<Integer> boundPorts = new LinkedList<>();
		
		for (ThinAccessPointConfiguration configuration : runningConfigurations) {
			final Integer apId = configuration.getAccessPointId();
			
			if (!isClientAvailable(apId)) {
				if (!configuration.isPermanentlyOffline()) {
					createClient(apId, configuration.getRemotePort(), boundPorts);
				}
			} else {
				recreateClientIfWrongPort(apId, configuration.getRemotePort(), configuration.isPermanentlyOffline(), boundPorts);
			}
		}
		
		// Add again bound ports we tried, but were unavailable
		availableLocalPorts.addAll(boundPorts);
	}

	/**
	 * Returns a lazy filtered view of client ids that have no matching configuration. It is
	 * evaluated while being iterated, which works with removal because ConcurrentHashMap key
	 * iterators are weakly consistent.
	 */
	private Iterable<Integer> getUnusedClients(
			final Collection<ThinAccessPointConfiguration> runningConfigurations) {
		return Iterables.filter(clients.keySet(), new Predicate<Integer>() {
			// check whether the UDP client is not used any more
			@Override
			public boolean apply(final Integer input) {
				for (ThinAccessPointConfiguration configuration : runningConfigurations) {
					if (configuration.getAccessPointId() == input) {
						return false;
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Releases the socket, the map entry, the local port and the published port, in that order.
	 */
	private void removeClient(final Integer apId) {
		UDPClient client = clients.get(apId);
		if (client != null) {
			client.shutdown();
			clients.remove(apId);
			returnLocalPort(client.getLocalPort());
			if (infoHolder != null) infoHolder.setLocalPort(apId, null);
			logger.info("Removed client for %d.", apId);
		}
	}

	/**
	 * Permanently offline access points are treated as having no message time.
	 */
	private boolean existLatestMessageTimeFor(
			final ThinAccessPointConfiguration configuration) {
		return !configuration.isPermanentlyOffline() &&
				lastMessages.containsKey(configuration.getAccessPointId());
	}
	
	/**
	 * Callers check containsKey first; a message received at t counts as timed out once now is
	 * later than t plus 5 seconds.
	 */
	private boolean didConnectionTimeout(final Integer apId) {
		return lastMessages.get(apId)
				.plusSeconds(COMMUNICATION_TIMEOUT_SECONDS).isBefore(DateTime.now());
	}
	
	@Override
	protected void removeClientsWithNoConfigIn(final Collection<ThinAccessPointConfiguration> runningConfigurations) {
		Iterable<Integer> unusedClientApIds = getUnusedClients(runningConfigurations);
		for (Integer apId : unusedClientApIds) {
			removeClient(apId);
		}
	}

	@Override
	protected void sendInitMessage(final ThinAccessPointConfiguration configuration) throws IOException {
		UDPClient client = clients.get(configuration.getAccessPointId());
		// The address is resolved even when no client exists yet.
		configuration.resolveInetAddress();
		if (client != null) {
			client.sendMessage(INIT_MESSAGE, configuration.getInetAddress());
		}
	}

	@Override
	protected void checkConnectionStatus(final ThinAccessPointConfiguration configuration) {
		if (existLatestMessageTimeFor(configuration)) {
			UDPAccessPoint accessPoint = model.getAccessPoint(configuration.getAccessPointId());
			if (didConnectionTimeout(configuration.getAccessPointId())) {
				accessPoint.setConnectionStatus(ConnectionStatus.OFFLINE);
			} else {
				accessPoint.setConnectionStatus(ConnectionStatus.ONLINE);
			}
		} else {
			model.getAccessPoint(configuration.getAccessPointId()).setConnectionStatus(ConnectionStatus.OFFLINE);
		}
	}

	@Override
	protected boolean shouldSendInitMessage(final ThinAccessPointConfiguration configuration) {
		if (configuration.isPermanentlyOffline()) {
			return false;
		}
		final Integer apId = configuration.getAccessPointId();
		if (lastMessages.containsKey(apId)) {
			if (!didConnectionTimeout(apId)) {
				return false;
			}
			logger.warn("UDP connection to thin AP %d (%s:%d) timed out (not reachable for more than %d seconds)",
					configuration.getAccessPointId(), configuration.getRemoteAddress(), configuration.getRemotePort(),
					COMMUNICATION_TIMEOUT_SECONDS);
		} else {
			logger.warn("Not connected to thin AP %d (%s:%d)", configuration.getAccessPointId(),
					configuration.getRemoteAddress(), configuration.getRemotePort());
		}
		return true;
	}

	@Override
	public void receivedData(final UDPClient client, final DatagramPacket packet, boolean toSend)
			throws Exception {
		
		UDPAccessPoint accessPoint = model.getAccessPoint(client.getApId());
		if (accessPoint != null) {
			final ThinAccessPointConfiguration configuration = accessPoint.getConfiguration();
			// This timestamp keeps the access point ONLINE and suppresses init messages.
			lastMessages.put(
					configuration.getAccessPointId(),
					DateTime.now());
			accessPoint.receivedMessage(packet, this, toSend);
		} else {
			logger.error("No access point for Id: %d.", client.getApId());
		}
	}

	public void forwardMessage(final String message, final int apId) throws IOException {
		// Encodes with the platform default charset via String.getBytes().
		forwardMessage(message.getBytes(), apId);
	}

	/**
	 * Sends to the configuration's resolved address. Data for permanently offline access points is
	 * dropped without a log. Despite the indentation, the outer else pairs with config != null.
	 */
	public void forwardMessage(final byte[] data, final int apId) throws IOException {
		ThinAccessPointConfiguration config = model.getConfiguration(apId);
		if (config != null) {
			if (!config.isPermanentlyOffline()) {
				UDPClient client = clients.get(apId);
				if (client != null) {
					client.sendMessage(data, config.getInetAddress());
					} else {
						logger.error("Sending UDP message, no client for AP = %d.", apId);
					}
				}
			} else {
				logger.error("Sending UDP message, no config for AP = %d.", apId);
			}		
	}

}
