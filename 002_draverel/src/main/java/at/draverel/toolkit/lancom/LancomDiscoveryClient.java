package at.draverel.toolkit.lancom;

import at.draverel.toolkit.NetworkAddressUtils;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import com.sshtools.ssh.SshException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPClient;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPReadRQPacket;

/**
 * Discovers Lancom access points by broadcasting a TFTP read request on every usable network
 * interface and completes the found configurations over SSH.
 */
public class LancomDiscoveryClient implements Shutdownable {

    private static final ESLLogger logger = ESLLogger.getLogger(LancomDiscoveryClient.class);

    /**
     * Default for whether devices without AP ID are skipped in the result.
     */
    private static final boolean DEFAULT_IGNORE_DEVICES_POLICY = true;
    /**
     * 69 is the standard TFTP port.
     */
    private static final int DEFAULT_PORT = 69;
    /**
     * Each receive() waits at most this long, so the receive loop checks the deadline and shutdown
     * flag at least this often.
     */
    private static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 400;
    private static final int DEFAULT_MAX_TIMEOUTS = 5;
    /**
     * Each interface is listened on for the full duration in turn, so three interfaces take about
     * 3 × 4 s = 12 s.
     */
    private static final int DEFAULT_DURATION_IN_SECONDS = 4;
    private static final String DEFAULT_FILE_TO_REQUEST = "sysinfo";

    /**
     * Limit for the packet count of a single device's response. Packets beyond this limit are ignored.
     */
    private static final int PACKETS_PER_RESPONSE = 4;

    private int port;
    private String fileToRequest;
    private int timeoutInMilliseconds, maxTimeouts;
    private int durationInSeconds;
    private boolean ignoreResponseWithouApId;
    private LancomConfigClient configClient;
    private volatile boolean shutdownRequested;

    /**
     * Uses the default port, timeouts and duration with the given AP ID policy.
     */
    public LancomDiscoveryClient(boolean ignoreResponseWithouApId) throws SshException {
        this(DEFAULT_PORT, DEFAULT_TIMEOUT_IN_MILLISECONDS, DEFAULT_MAX_TIMEOUTS, DEFAULT_DURATION_IN_SECONDS, ignoreResponseWithouApId);
    }

    /**
     * Uses the default values.
     */
    public LancomDiscoveryClient() throws SshException {
        this(DEFAULT_DURATION_IN_SECONDS);
    }

    /**
     * Uses the provided duration in seconds and the default values for all other parameters.
     */
    public LancomDiscoveryClient(int durationInSeconds) throws SshException {
        this(DEFAULT_TIMEOUT_IN_MILLISECONDS, DEFAULT_MAX_TIMEOUTS, durationInSeconds);
    }

    /**
     * Uses the provided values for timeout, duration and maxTimeouts, and the default value for the port.
     *
     * @param timeoutInMilliSeconds    the timeout in milliseconds
     * @param maxTimeouts              the maximum number of timeouts before skipping an interface
     * @param SearchDurationInSecounds the time in seconds for which the discovery process should continue
     */
    public LancomDiscoveryClient(int timeoutInMilliSeconds, int maxTimeouts, int SearchDurationInSecounds) throws SshException {
        this(DEFAULT_PORT, timeoutInMilliSeconds, maxTimeouts, SearchDurationInSecounds, DEFAULT_IGNORE_DEVICES_POLICY);
    }

    /**
     * Uses the provided settings. The Lancom SSH client is initialized with a user name and password.
     */
    public LancomDiscoveryClient(LancomDiscoverySettings settings) throws SshException {
        // The settings defaults (3000 ms, 5 s) differ from this class's own defaults (400 ms, 4
        // s). The AP ID policy is always the default here.
        this(settings.getPort(), settings.getTimeoutInMilliseconds(), settings.getMaxTimeouts(), settings.getDurationInSeconds(), DEFAULT_IGNORE_DEVICES_POLICY);
        setCredentials(settings.getCredentials().getUser(), settings.getCredentials().getPassword());
    }

    /**
     * Uses the provided values for port, timeout, duration and maxTimeouts.
     *
     * @param port                            the port to which the discovery request is sent
     * @param timeoutInMilliSeconds           the timeout in milliseconds
     * @param maxTimeouts                     the maximum number of timeouts before skipping an interface
     * @param durationInSecounds              the time in seconds for which the discovery process should continue
     * @param ignoreResponseWithouApId        defines whether devices without AP ID should be skipped
     */
    public LancomDiscoveryClient(int port, int timeoutInMilliSeconds, int maxTimeouts, int durationInSecounds, boolean ignoreResponseWithouApId) throws SshException {
        this.port = port;
        this.timeoutInMilliseconds = timeoutInMilliSeconds;
        this.maxTimeouts = maxTimeouts;
        this.durationInSeconds = durationInSecounds;
        this.fileToRequest = DEFAULT_FILE_TO_REQUEST;
        this.ignoreResponseWithouApId = ignoreResponseWithouApId;
        // One config client is shared by every device of a search and is connected to one device
        // at a time.
        this.configClient = new LancomConfigClient();
        this.shutdownRequested = false;
    }

    /**
     * Initializes the Lancom SSH client with a user name and password.
     */
    public void setCredentials(String username, String password) {
        configClient.setLogin(username, password);
    }

    /**
     * @return all LANCOM access points that answered the discovery request. Both
     * successful and failed SSH logon return objects.
     */
    public List<LancomConfiguration> search() throws IOException {
        return search(null);
    }

    /**
     * Like search(), but only the access points with one of the given ids are completed and
     * returned; null means all.
     */
    public List<LancomConfiguration> search(Collection<Integer> accessPointIds) throws IOException {
        LinkedList<LancomConfiguration> result = new LinkedList<LancomConfiguration>();
        LinkedList<InterfaceAddress> interfaces = getInterfaces();
        // getInterfaces() also returns an empty list after a SocketException, so that failure
        // surfaces here as this IOException.
        if (interfaces.size() == 0) {
            throw new IOException("No viable Network Interface Found");
        }

        // One timestamp, taken before the TFTP phase, is stamped on every device found in this
        // search.
        long discoveryTime = System.currentTimeMillis();
        for (LancomTFTPResponse response : searchAPs(interfaces).values()) {
            // After shutdown the remaining responses are skipped, but the devices already
            // completed are still returned.
            if (!shutdownRequested) {
                // Parse the TFTP response. It contains the details needed for the SSH connection.
                LancomConfiguration info = LancomConfigParser.parseSysinfo(response.getMessage());
                // Skip the devices without AP ID if ignoreResponseWithouApId==true:
                if (StringUtils.isBlank(info.getApId()) && ignoreResponseWithouApId) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Lancom Device without AP_ID dedected, %s (%s) will be ignored",
                                !info.getName().isEmpty() ? info.getName() : "<COULDN'T ACQUIRE NAME>",
                                !info.getAddress().isEmpty() ? info.getAddress() : "<COULDN'T ACQUIRE ADDRESS>");
                    }
                    continue;
                } else if (StringUtils.isBlank(info.getAddress()) || StringUtils.isBlank(info.getSubnetMask())) {
                    logger.warn("No address data for Lancom AP: %s. Will be ignored.", info.getApId());
                    continue;
                } else if (accessPointIds != null && !accessPointIds.contains(NumberUtils.toInt(info.getApId(), -1))) {
                    continue;
                }
                // SSH completion runs sequentially, so each slow device delays the rest.
                completeConfig(info);
                info.setDiscoveryTime(discoveryTime);
                result.add(info);
            }
        }
        return result;
    }

    private void completeConfig(LancomConfiguration apConfig) {
        // Stays SUCCESS when connect succeeds but a later LancomException occurs, so the recorded
        // result reflects only the connect step.
        ConnectResult result = ConnectResult.SUCCESS;
        try {
            result = configClient.connect(apConfig.getAddress(), Integer.parseInt(apConfig.getSshPort()));
            if (result == ConnectResult.SUCCESS) {
                configClient.completeConfig(apConfig);
            }
        } catch (LancomConnectException exc) {
            result = exc.getResult();
            logger.info("Could not establish SSH connection with AP %s on address %s, cause: %s",
                    apConfig.getApId(), apConfig.getAddress(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } catch (LancomException le) {
            logger.warn("Could not complete config for AP %s on address %s, cause: %s",
                    apConfig.getApId(), apConfig.getAddress(), le.getMessage());
            logger.logExceptionIfDebugEnabled(le);
        } finally {
            // Runs on every path, so each returned configuration carries a result and the client
            // is disconnected before the next device.
            apConfig.set(LancomConfigOption.AUTHENTICATION_RESULT, result.name());
            configClient.disconnect();
        }
    }

    /**
     * Gets the host interface addresses that are up, not loopback and have a broadcast address.
     *
     * @return the usable interface addresses, empty on error
     */
    private LinkedList<InterfaceAddress> getInterfaces() {
        LinkedList<InterfaceAddress> interfaces = new LinkedList<InterfaceAddress>();
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

            while (nets.hasMoreElements()) {
                NetworkInterface netInt = nets.nextElement();
                // Down and loopback interfaces cannot reach access points, so they are skipped.
                if (netInt.isUp() && !netInt.isLoopback()) {
                    // only use addresses that support broadcast
                    for (InterfaceAddress currentInterface : netInt.getInterfaceAddresses()) {
                        // Java reports no broadcast address for IPv6 addresses, so they are
                        // dropped here.
                        if (currentInterface != null && currentInterface.getBroadcast() != null) {
                            interfaces.add(currentInterface);
                        }
                    }
                }
            }
        } catch (SocketException exc) {
            logger.error("Got: '" + exc.getMessage() + "' while trying to get Network Interfaces");
            logger.logExceptionIfDebugEnabled(exc);
            // In any case of exception. Return an empty interface list.
            interfaces.clear();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Interface summary - %d:", interfaces.size());
            for (InterfaceAddress addr : interfaces) {
                logger.debug("Address = %s, broadcast = %s, networkPrefixLength = %d.",
                        addr.getAddress().toString(),
                        addr.getBroadcast().toString(),
                        addr.getNetworkPrefixLength());
            }
        }

        return interfaces;
    }

    /**
     * @param interfaces the host interfaces available on the host system
     * @return the sysinfo responses from the AP's
     */
    private HashMap<InetAddress, LancomTFTPResponse> searchAPs(LinkedList<InterfaceAddress> interfaces) {
        // Keyed by responder address, so packets from a device heard on several interfaces are
        // merged into one response.
        HashMap<InetAddress, LancomTFTPResponse> response = new HashMap<InetAddress, LancomTFTPResponse>();
        for (InterfaceAddress idAddr : interfaces) {
            if (!shutdownRequested) {
                // Initialize a new TFTP client for each interface address:
                TFTPClient client = new TFTPClient();
                client.setDefaultTimeout(timeoutInMilliseconds);
                client.setMaxTimeouts(maxTimeouts);

                try {
                    broadcastRequest(client, idAddr);
                    registerResponders(client, response);
                } catch (SocketException exc) {
                    logger.error(exc.getMessage() + " on Interface " + idAddr.toString());
                    logger.logExceptionIfDebugEnabled(exc);
                } catch (TFTPPacketException exc) {
                    logger.error(exc.getMessage() + " on Interface " + idAddr.toString());
                    logger.logExceptionIfDebugEnabled(exc);
                } catch (IOException exc) {
                    logger.error(exc.getMessage() + " on Interface " + idAddr.toString());
                    logger.logExceptionIfDebugEnabled(exc);
                } finally {
                    if (client.isOpen()) {
                        client.close();
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("RESULT:");
            for (Map.Entry<InetAddress, LancomTFTPResponse> ap : response.entrySet()) {
                logger.debug("========" + ap.getKey() + "========");
                logger.debug("==== received packets: " + ap.getValue().getPacketCount() + " ====");
                logger.debug(ap.getValue().getMessage() + "\r\r\r");
            }
        }

        return response;
    }

    /**
     * Broadcasts the read request to the network of the given interface address.
     */
    private void broadcastRequest(TFTPClient client, InterfaceAddress ifAddr) throws IOException, TFTPPacketException {
        // open() binds the local socket that the devices' DATA packets come back to.
        client.open();

        // For IPv4 the broadcast address is recalculated from the address and the prefix length.
        InetAddress broadcastAddress;
        if (ifAddr.getAddress() instanceof Inet4Address) {
            broadcastAddress = NetworkAddressUtils.calculateBroadcastAddress((Inet4Address) ifAddr.getAddress(), ifAddr.getNetworkPrefixLength());
            if (ifAddr.getNetworkPrefixLength() > 32 || ifAddr.getNetworkPrefixLength() < 0) {
                logger.warn("The netmask - %s for interface %s might be faulty (prefix length = %d). " +
                        "This might limit or completely block the discovery of Lancom APs.",
                        ifAddr.getBroadcast().toString(),
                        ifAddr.getAddress().toString(),
                        ifAddr.getNetworkPrefixLength());
            }
        } else {
            broadcastAddress = ifAddr.getBroadcast();
        }

        // broadcast:
        TFTPReadRQPacket req = new TFTPReadRQPacket(broadcastAddress, this.port, this.fileToRequest);

        client.send(req);
    }

    /**
     * Collects the data packets of responding devices until the search duration has elapsed.
     */
    private void registerResponders(TFTPClient client, HashMap<InetAddress, LancomTFTPResponse> response) throws IOException, TFTPPacketException {
        TFTPPacket packet = null;
        TFTPDataPacket data = null;
        // With a duration of 4 s the deadline is now + 4000 ms.
        long stop = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(this.durationInSeconds);
        while (!shutdownRequested && stop > System.currentTimeMillis()) {
            try {
                packet = client.receive();
                switch (packet.getType()) {
                    case TFTPPacket.DATA:
                        data = (TFTPDataPacket) packet;
                        // Every DATA packet is acknowledged to its sender's address and port,
                        // including packets beyond the limit, so the device keeps sending.
                        client.send(new TFTPAckPacket(data.getAddress(), data.getPort(), data.getBlockNumber()));
                        // The first packet from an address creates its entry, which already counts
                        // as one packet.
                        if (!response.containsKey(data.getAddress())) {
                            response.put(data.getAddress(), new LancomTFTPResponse());
                        }

                        // The count starts at 1, so with a limit of 4 at most three packets are
                        // appended: counts 1, 2 and 3 pass, 4 does not.
                        if (response.get(data.getAddress()).getPacketCount() < PACKETS_PER_RESPONSE) {
                            response.get(data.getAddress()).append(
                                    new String(data.getData(), data.getDataOffset(), data.getDataLength(), "US-ASCII"));
                        }

                        break;
                    // Other packet types, such as ERROR, are ignored.
                    default:
                        // do nothing
                }
            } catch (SocketTimeoutException exc) {
                // no response
                // check again later
            }
        }
    }

    /**
     * These setters affect only later searches.
     */
    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFile() {
        return this.fileToRequest;
    }

    public void setFile(String file) {
        this.fileToRequest = file;
    }

    public int getTimeout() {
        return this.timeoutInMilliseconds;
    }

    public void setTimeout(int timeout) {
        this.timeoutInMilliseconds = timeout;
    }

    public int getMaxTimeouts() {
        return this.maxTimeouts;
    }

    public void setMaxTimeouts(int maxTimeouts) {
        this.maxTimeouts = maxTimeouts;
    }

    public int getDuration() {
        return this.durationInSeconds;
    }

    public void setDuration(int duration) {
        this.durationInSeconds = duration;
    }

    @Override
    public void shutdown() {
        // The flag is checked between interfaces, between receives and between devices. A blocking
        // receive or SSH step is not interrupted.
        shutdownRequested = true;
    }

}
