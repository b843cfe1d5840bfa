/*
 * Periodically sends a UDP discovery broadcast that describes this access point. Each run reads
 * the broadcast configuration, and if broadcasting is enabled it sends on the first run, when the
 * runtime configuration forces it, or once the configured number of minutes has passed since the
 * last send. The payload is built from the system id, the auto-configuration flag, a fixed
 * version, the SSL flag of the default service port and the runtime port. It is turned into an XML
 * string and then Java-serialized into one datagram. The address comes from the data listener's
 * environment properties and the port from the broadcast configuration.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastMessage;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import javax.xml.transform.TransformerException;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Sends a UDP broadcast any configured interval or if forced.
 *
 */
public class SendBroadcastTask implements ESLProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger(SendBroadcastTask.class);

    private static final Version BROADCAST_VERSION = Version.fromString("1.0.0");

    private final AccessPointCommonDataListener accessPointDataListener;

    private final AccessPointConfigurationManager configurationManager;

    private final SystemAttributes systemAttributes;

    private final AccessPointRuntimeConfiguration runtimeConfiguration;

    private final AccessPointConfigurationXMLSerializer xmlAccessPointConfiguration;

    /**
     * Stays null until the first send, which makes run() send immediately. It is set after every
     * sendBroadcast() call, even one that failed, because sendBroadcast() catches its own
     * exceptions; a failed attempt therefore still waits a full interval.
     */
    private DateTime lastBroadcastTime = null;

    /**
     * Initializes the SendBroadcastTask.
     */
    public SendBroadcastTask(AccessPointCommonDataListener accessPointDataListener,
            AccessPointConfigurationManager configurationManager, SystemAttributes systemAttributes,
            AccessPointRuntimeConfiguration runtimeConfiguration) throws InitializationException {

        this.accessPointDataListener = accessPointDataListener;
        this.configurationManager = configurationManager;
        this.systemAttributes = systemAttributes;
        this.runtimeConfiguration = runtimeConfiguration;
        this.xmlAccessPointConfiguration = new AccessPointConfigurationXMLSerializer();

    }

    public void run() throws Exception {

        logger.debug("Running SendBroadcastTask");

        DateTime now = DateTime.now();

        BroadcastConfiguration broadcastConfiguration = configurationManager.getBroadcastConfiguration();

        // This check comes before the first-run check, so a disabled task never sends and
        // lastBroadcastTime stays null. Enabling it later causes a send on the next run.
        if (!broadcastConfiguration.isBroadcastEnabled()) {
            // this task is not active
            return;
        }

        boolean sendBroadcast = false;

        if (lastBroadcastTime == null) { // first run
            sendBroadcast = true;
        } else if (runtimeConfiguration.isForceBroadcast()) {
            sendBroadcast = true;
        } else if (Minutes.minutesBetween(lastBroadcastTime, now).getMinutes() >= broadcastConfiguration.getTimeIntervalInMinutes()) {
            sendBroadcast = true;
        }

        if (sendBroadcast) {
            sendBroadcast();
            // Uses the time captured at the start of run(), not the time after sending, so the
            // interval is measured from run start to run start.
            lastBroadcastTime = now;
        }
    }

    private void sendBroadcast() {

        DatagramSocket datagramSocket = null;

        try {

            String broadcastAddress = getBroadcastAddress();
            int port = configurationManager.getBroadcastConfiguration().getBroadcastPort();

            logger.info("Sending discovery broadcast to %s:%d", broadcastAddress, port);

            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(3000);
            // Without the broadcast option the socket may refuse to send to a broadcast address.
            datagramSocket.setBroadcast(true);

            // Set up objectstream on top of the stream that has to be serialized
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            // The XML string is written with Java object serialization, so receivers must read it
            // with an ObjectInputStream rather than as raw text.
            ObjectOutputStream objectStream = new ObjectOutputStream(
                    new BufferedOutputStream(byteStream));

            try {
                objectStream.writeObject(createBroadcastMessage());
                // Pushes the bytes through the BufferedOutputStream into byteStream; without this,
                // toByteArray() could return an incomplete stream.
                objectStream.flush();
                byte[] sendBuf = byteStream.toByteArray();
                // Create sending packet
                DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, new InetSocketAddress(broadcastAddress, port));
                // Broadcast it to the specified host
                datagramSocket.send(sendPacket);
            } finally {
                objectStream.close();
            }
        } catch (Exception exc) {
            // Every failure is logged and not rethrown, including resolving the address,
            // serializing or sending. The force flag is still reset afterwards, and run() still
            // records the time.
            logger.error("Failed to send broadcast");
            logger.logException(exc);
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }

        // reset force at any time; not just because of failures
        runtimeConfiguration.resetForceBroadcast();

    }

    private String getBroadcastAddress() throws Exception {
        // Any exception from reading the environment properties ends up in sendBroadcast's catch
        // block.
        return accessPointDataListener.getEnvironmentProperties().getBroadcast();
    }

    private String createBroadcastMessage() throws TransformerException {

        BroadcastMessage message = new BroadcastMessage(
                systemAttributes.getId(),
                configurationManager.getAutoConfiguration().isEnabled(), BROADCAST_VERSION,
                configurationManager.getWebserviceConfiguration().isDefaultServicePortSSL(),
                runtimeConfiguration.getPort());

        return xmlAccessPointConfiguration.toString(xmlAccessPointConfiguration.toBroadcastMessageXML(message));
    }
}
