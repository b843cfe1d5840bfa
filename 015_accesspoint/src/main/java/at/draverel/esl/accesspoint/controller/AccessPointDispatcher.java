/*
 * Keeps one UDPClient per running access point, each bound to a local port taken from a fixed
 * pool, and routes traffic in both directions. Incoming packets arrive through receivedData, are
 * matched to an access point by sender address and stamp a last-message time. A background
 * ReloadRunner drives performPeriodicTasks, which creates, rebinds or drops clients to match the
 * model's running configurations. It then marks each access point online or offline from those
 * timestamps and sends an init message to silent ones. forwardMessage sends outgoing data through
 * the same clients.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.AccessPointMessageForwarder;
import at.draverel.esl.accesspoint.UDPAccessPoint;
import at.draverel.esl.accesspoint.controller.udp.UDPClient;
import at.draverel.esl.accesspoint.controller.udp.UDPReceiveStrategy;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PeriodicTasksExecutor;
import at.draverel.esl.core.ReloadRunner;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

public class AccessPointDispatcher implements UDPReceiveStrategy, Shutdownable, PeriodicTasksExecutor, AccessPointMessageForwarder {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointDispatcher.class);

    /**
     * Seconds after the last received packet before an access point counts as timed out and is
     * sent an init message again.
     */
    private final static int COMMUNICATION_TIMEOUT_SECONDS = 5;
    private final static String INIT_MESSAGE = "init";

    private final UDPAccessPointModel model;
	private final Shutdownable reloadThread;

    /**
     * Clients and last-message times are keyed by access point id; clients are added only by
     * createClient and taken out by removeClient and shutdown.
     */
    private final Map<Integer, UDPClient> clients = new ConcurrentHashMap<>();
    private final Map<Integer, DateTime> lastMessages = new ConcurrentHashMap<>();

    /**
     * Pool of free local ports, handed out lowest first and given back when a client is removed or
     * fails to start.
     */
    private final SortedSet<Integer> availableLocalPorts = new TreeSet<>();


    /**
     * Fills the pool with localPortAmount consecutive ports, so 40000 and 3 give 40000 to 40002.
     * It then starts the background reload with this dispatcher as its task executor and a reload
     * time of 5 * 1000.
     */
    public AccessPointDispatcher(final UDPAccessPointModel model, int startingLocalPort, int localPortAmount) {
        this.model = model;

        for (int idx = 0; idx < localPortAmount; ++idx) {
            availableLocalPorts.add(startingLocalPort + idx);
        }

        reloadThread = ReloadRunner.startInBackground(new ReloadRunner(this) {
            @Override
            protected long getReloadTime() {
                return 5 * 1000;
            }
        }, true);
    }

    /**
     * Returns null when every port is in use, which createClient treats as a logged failure.
     */
    private Integer getNewLocalPort() {
        if (availableLocalPorts.isEmpty()) {
            return null;
        }
        Integer tempPort = availableLocalPorts.first();
        availableLocalPorts.remove(tempPort);
        return tempPort;
    }

    private void returnLocalPort(Integer port) {
        availableLocalPorts.add(port);
    }

    /**
     * The source address decides which access point gets the packet, and that id's timestamp is
     * refreshed before the packet is handed on. Packets from unknown addresses are logged and
     * dropped.
     */
    public void receivedData(final UDPClient client, final DatagramPacket packet, final boolean toSend) throws Exception {
        InetAddress address = packet.getAddress();

        final UDPAccessPoint accessPoint = model.getAccessPoint(address);

        if(accessPoint != null) {
            UDPAccessPointConfiguration configuration = accessPoint.getConfiguration();
            lastMessages.put(configuration.getAccessPointId(), DateTime.now());
            accessPoint.receivedMessage(packet, this, toSend);
        } else {
            logger.error("No access point for address: %s.", address.toString());
        }
    }

	/**
	 * Stops the reload thread before shutting the clients down, so a periodic run cannot recreate
	 * them afterwards.
	 */
	public void shutdown() {
		reloadThread.shutdown();
		for(final UDPClient client : clients.values()) {
			client.shutdown();
		}
		clients.clear();
	}

    /**
     * Clients are created or rebound first so that the init messages at the end can find a client.
     * Any exception is logged here rather than thrown to the reload runner.
     */
    public void performPeriodicTasks() throws InterruptedException {
        try {
            final Collection<UDPAccessPointConfiguration> runningConfigurations = model.getRunningConfigurations();

            // create missing clients, recreate those bound to a wrong port
            for(final UDPAccessPointConfiguration configuration : runningConfigurations) {
                Integer apId = configuration.getAccessPointId();
                if (!isClientAvailable(apId)) {
                    if(!configuration.isPermanentlyOffline()) createClient(apId, configuration.getUDPPort());
                } else {
                    recreateClientIfWrongPort(apId, configuration.getUDPPort(), configuration.isPermanentlyOffline());
                }
            }

            // remove unnecessary clients
            final Iterable<Integer> unusedClientApIds = getUnusedClients(runningConfigurations);
            for(final Integer apId : unusedClientApIds) {
                removeClient(apId);
            }

            // check and update connection status for each access point
            for(final UDPAccessPointConfiguration configuration : runningConfigurations) {
                checkConnectionStatus(configuration);

                // try to reconnect
                if(shouldSendInitMessage(configuration)) {
                    sendInitMessage(configuration.getInetAddress(), configuration.getAccessPointId());
                }

            }
        } catch (Exception e) {
            logger.logException(e);
        }
    }

    /**
     * An access point is online only when it is not permanently offline, has sent at least one
     * packet and sent the latest one within the timeout. Every other case sets it offline.
     */
    private void checkConnectionStatus(final UDPAccessPointConfiguration configuration) {

        Integer apId = configuration.getAccessPointId();

        if (!configuration.isPermanentlyOffline() && lastMessages.containsKey(apId)) {
            UDPAccessPoint accessPoint = model.getAccessPoint(apId.intValue());

            if (didUDPConnectionTimeout(apId)) {
                accessPoint.setConnectionStatus(ConnectionStatus.OFFLINE);
            } else {
                accessPoint.setConnectionStatus(ConnectionStatus.ONLINE);
            }
        }
        else {
            model.getAccessPoint(apId.intValue()).setConnectionStatus(ConnectionStatus.OFFLINE);
        }
    }

    /**
     * Yields the ids that have a client but no running configuration. The result is a lazy view
     * over the concurrent map's key set, so removing clients while iterating it does not throw.
     */
    private Iterable<Integer> getUnusedClients(final Collection<UDPAccessPointConfiguration> runningConfigurations) {
        return Iterables.filter(clients.keySet(), new Predicate<Integer>() {
            public boolean apply(Integer input) {
                for (UDPAccessPointConfiguration configuration : runningConfigurations) {
                    if (configuration.getAccessPointId() == input) {
                        return false;
                    }
                }
                return true;
            }
        }
        );
    }

    /**
     * Shuts the client down and returns its local port to the pool; an id without a client is
     * ignored.
     */
    private void removeClient(final Integer apId) {
        final UDPClient client = clients.get(apId);

        if (client != null) {
            client.shutdown();
            clients.remove(apId);
            returnLocalPort(client.getLocalPort());

            logger.info("Removed client for %d.", apId);
        }
    }

    /**
     * Registers the client only after start succeeds. On InitializationException the local port
     * goes back to the pool.
     */
    private void createClient(final Integer apId, int port) {
        Integer newLocalPort = getNewLocalPort();
        try {
            if(newLocalPort != null) {
                final UDPClient client = new UDPClient(this, apId, port, newLocalPort);
                client.start();
                client.setName(apId);
                clients.put(apId, client);

                logger.info("Added client for %d.", apId);
            } else {
                logger.error("Could not create UDP client, no local port available.");
            }
        } catch (InitializationException exc) {
            returnLocalPort(newLocalPort);
            logger.warn("Could not create UDP client for port %d: %s", port, exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * A client bound to a different remote port is replaced, or only removed when the access point
     * is permanently offline.
     */
    private void recreateClientIfWrongPort(Integer apId, int port, boolean permanentlyOffline) {
        final UDPClient client = clients.get(apId);

        if (client == null) {
            return;
        }

        if (!client.runningOnPort(port)) {
            removeClient(apId);
            if(!permanentlyOffline) createClient(apId, port);
        }
    }

    private boolean isClientAvailable(Integer apId) {
        return clients.containsKey(apId);
    }

    /**
     * Returns true for an access point that is not permanently offline and has either never sent a
     * packet or timed out. Each true result logs a warning, so a silent access point warns on
     * every periodic run.
     */
    private boolean shouldSendInitMessage(final UDPAccessPointConfiguration configuration) {
        if (configuration.isPermanentlyOffline()) return false;

        final Integer apId = configuration.getAccessPointId();

        if (lastMessages.containsKey(apId)) {

            if (!didUDPConnectionTimeout(apId)) {
                return false;
            }

            logger.warn("UDP connection to thin AP %d (%s:%d) timed out (not reachable for more than %d seconds)",
                    configuration.getAccessPointId(), configuration.getAddress(), configuration.getUDPPort(), COMMUNICATION_TIMEOUT_SECONDS);

        } else {
            logger.warn("Not connected to thin AP %d (%s:%d)",
                    configuration.getAccessPointId(), configuration.getAddress(), configuration.getUDPPort());
        }

        return true;
    }

    /**
     * Needs a recorded time for the id. With the 5 second limit, a last packet at t counts as
     * timed out at t + 6 s but not at t + 4 s.
     */
    private boolean didUDPConnectionTimeout(final Integer apId) {
        return lastMessages.get(apId).plusSeconds(COMMUNICATION_TIMEOUT_SECONDS).isBefore(DateTime.now());
    }

    /**
     * Does nothing when the access point has no client, for example when the local port pool ran
     * out.
     */
    private void sendInitMessage(InetAddress inetAddress, int apId) {
        UDPClient client = clients.get(apId);
        if (client != null) {
            client.sendMessage(INIT_MESSAGE, inetAddress);
        }
    }

    /**
     * Always false.
     */
    public boolean isFinished() {
        return false;
    }

    /**
     * Encodes the text with the platform default charset before sending.
     */
    public void forwardMessage(String message, int apId) {
        forwardMessage(message.getBytes(), apId);
    }

    /**
     * Messages to permanently offline access points are dropped silently. An error is logged when
     * the id has no configuration or no client.
     */
    public void forwardMessage(byte[] data, int apId) {
        final UDPAccessPointConfiguration config = model.getConfiguration(apId);
        if (config != null) {
            if (!config.isPermanentlyOffline()) {
                final UDPClient client = clients.get(apId);
                if (client != null) {
                    client.sendMessage(data, config.getInetAddress());
                }
                else {
                    logger.error("Sending UDP message, no client for AP = %d.", apId);
                }
            }
        }
        else {
            logger.error("Sending UDP message, no config for AP = %d.", apId);
        }
    }
}
