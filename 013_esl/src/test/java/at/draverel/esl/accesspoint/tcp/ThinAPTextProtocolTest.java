/*
 * Runs a real TCPCore against a ServerSocket on loopback that plays the radio daemon. Each test
 * builds a ThinAPProtocolV20Strategy for access point 17, connects a channel through connect and
 * reads the introduction request the strategy sends. It then writes replies from the daemon side
 * and waits for what the strategy hands to its destination, which the queue collects across
 * threads. The core and the daemon are started before and closed after every test.
 */
package at.draverel.esl.accesspoint.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPConnectionParameters;
import at.draverel.toolkit.tcp.TCPCore;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPUpdatePacket;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.Feature;
import at.draverel.toolkit.tcp.thinap.text.IntroductionResponsePacket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EnumSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ThinAP v2.0 text packets on the control channel, against a radio daemon played on this machine.
 */
public class ThinAPTextProtocolTest {

    /**
     * Filled from the channel's thread; the tests wait on it with poll timeouts.
     */
    private final LinkedBlockingQueue<TCPPacket> packets = new LinkedBlockingQueue<TCPPacket>();
    private final TCPCoreConfig config = TCPCoreConfig.createAccessPointDefault();
    private TCPCore core;
    private ServerSocket daemon;
    private Socket socket;

    @Before
    public void startCoreAndDaemon() throws Exception {
        // Port 0 takes any free port, with a backlog of one, bound to loopback only.
        daemon = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        core = new TCPCore(config);
        core.start();
    }

    @After
    public void stop() throws Exception {
        // The core goes down first; socket stays null when a test failed before connecting.
        core.shutdown();
        if (socket != null) {
            socket.close();
        }
        daemon.close();
    }

    @Test
    public void introductionIsSentAndOnlyAValidResponseIsHandedOn() throws Exception {
        // A config-control channel on the controller side.
        ThinAPProtocolV20Strategy strategy = new ThinAPProtocolV20Strategy(config.getInputBufferSize(),
                CommunicationChannelType.CONFIG_CONTROL, 17, ProtocolSide.ACCESS_POINT_CONTROLLER);
        strategy.setTextPacketDestinationStrategy(into(packets));
        socket = connect(strategy);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        StringBuilder request = new StringBuilder();
        // Header lines end at the first empty one. readLine drops both \n and \r\n, and the 5
        // second socket timeout makes a missing line throw instead of hang.
        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
            request.append(line).append('\n');
        }
        // The request is the failure message, so a mismatch shows what was sent.
        assertTrue(request.toString(), request.toString().startsWith("REQUEST\nMessage-Type: Introduction\n"));
        assertTrue(request.toString(), request.toString().contains("Ap-Id: 17\n"));

        OutputStream out = socket.getOutputStream();
        // A hand-written text response goes out first, then the packet built by createSuccess;
        // only the latter is expected on the queue.
        out.write("RESPONSE\r\nMessage-Type: Introduction\r\nAp-Id: 17\r\n\r\n".getBytes("US-ASCII"));
        out.write(IntroductionResponsePacket.createSuccess(17, 3));
        out.flush();

        // Waits up to 5 seconds; on timeout poll returns null and the next line throws.
        IntroductionResponsePacket response = (IntroductionResponsePacket) packets.poll(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(17), response.getAccessPointId());
        assertEquals(Short.valueOf((short) 3), response.getEslChannel());
        // A further 200 ms with nothing queued shows the hand-written block was not handed on.
        assertNull(packets.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aBinaryPacketInTheSameReadAsTheConfigurationResponseIsNotLost() throws Exception {
        // Final so that the anonymous destination below can switch this same strategy.
        final ThinAPProtocolV20Strategy strategy = new ThinAPProtocolV20Strategy(config.getInputBufferSize(),
                CommunicationChannelType.SLOT, 17, ProtocolSide.ACCESS_POINT);
        // Switches like SlotChannelHandler does on a successful configuration response.
        strategy.setTextPacketDestinationStrategy(new PacketDestinationStrategy() {
            public int getApId() {
                return 17;
            }

            public void accept(TCPPacket packet) {
                // Features and the switch to binary are set inside accept, before the strategy
                // reads on, so bytes after the response have to be parsed as binary.
                strategy.setFeatures(((ConfigurationResponsePacket) packet).getFeatureSet());
                strategy.switchToBinary();
            }
        });
        strategy.setBinaryPacketDestinationStrategy(into(packets));
        socket = connect(strategy);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        // The introduction request ends with an empty line.
        while (!in.readLine().isEmpty()) {
        }

        byte[] response = ConfigurationResponsePacket.createSuccess(32, EnumSet.noneOf(Feature.class));
        // An update packet for channel 3: length 3, type 5, channel low byte first.
        byte[] update = {3, 0, 0, 0, 5, 3, 0};
        // Response and update go out in one write, back to back, so the update can arrive in the
        // same read as the response.
        byte[] both = new byte[response.length + update.length];
        System.arraycopy(response, 0, both, 0, response.length);
        System.arraycopy(update, 0, both, response.length, update.length);
        OutputStream out = socket.getOutputStream();
        out.write(both);
        out.flush();

        ThinAPUpdatePacket packet = (ThinAPUpdatePacket) packets.poll(5, TimeUnit.SECONDS);
        // The channel bytes 3, 0, read low byte first, give 3.
        assertEquals(3, packet.getChannel());
    }

    /**
     * Hands each packet of the access point 17 on to the queue.
     */
    private static PacketDestinationStrategy into(final LinkedBlockingQueue<TCPPacket> packets) {
        // The id 17 matches the id each strategy here is built with.
        return new PacketDestinationStrategy() {
            public int getApId() {
                return 17;
            }

            public void accept(TCPPacket packet) {
                packets.add(packet);
            }
        };
    }

    /**
     * Connects a channel with this strategy to the daemon and returns the daemon's side.
     */
    private Socket connect(ThinAPProtocolV20Strategy strategy) throws Exception {
        // The strategy is set before establishConnection, so it is in place when the introduction
        // goes out.
        TCPCommunicationChannel channel = core.createTCPCommunicationChannel(config, TCPConnectionParameters.BASIC_TCP);
        core.register(channel);
        channel.setProtocolStrategy(strategy);
        channel.establishConnection("127.0.0.1", daemon.getLocalPort(), core);
        // accept blocks until the channel connects; the timeout then bounds every read the tests
        // make on this socket.
        Socket socket = daemon.accept();
        socket.setSoTimeout(5000);
        return socket;
    }
}
