/*
 * Runs UDPClient against a DatagramSocket on the loopback address that plays the thin access
 * point. The first test goes through real sockets, from start() to shutdown(). The second feeds
 * packets straight into receive() and then consume(), and records each call the client makes to
 * its UDPReceiveStrategy.
 */
package at.draverel.esl.accesspoint.controller.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The controller's UDP link to one thin access point, on this machine.
 */
public class UDPClientTest {

    private static final InetAddress LOCALHOST = InetAddress.getLoopbackAddress();

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns that port
     * number.
     */
    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, LOCALHOST);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void sendsInitAndHandsChannelInfoToItsAccessPoint() throws Exception {
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
        DatagramSocket thinAp = new DatagramSocket(0, LOCALHOST);
        // Without this timeout, receive would block forever if the init message never came.
        thinAp.setSoTimeout(5000);
        int localPort = freePort();
        UDPClient client = new UDPClient(new UDPReceiveStrategy() {
            public void receivedData(UDPClient caller, DatagramPacket packet, boolean toSend) {
                received.add(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
        }, 7, thinAp.getLocalPort(), localPort);
        client.start();
        try {
            client.sendMessage("init", LOCALHOST);
            // The buffer only has to be larger than "init"; getLength gives the real size.
            DatagramPacket init = new DatagramPacket(new byte[74], 74);
            thinAp.receive(init);
            assertEquals("init", new String(init.getData(), 0, init.getLength()));

            byte[] channelInfo = {7, (byte) 0xAD, 0, 0, 0, 7, 0x21, 3};
            thinAp.send(new DatagramPacket(channelInfo, channelInfo.length, LOCALHOST, localPort));
            // poll returns null after five seconds, which fails the comparison when nothing
            // arrived.
            assertArrayEquals(channelInfo, received.poll(5, TimeUnit.SECONDS));
        } finally {
            client.shutdown();
            thinAp.close();
        }
    }

    @Test
    public void answersOnlyTheLastOfSeveralSlotRequests() throws Exception {
        final List<String> calls = new ArrayList<String>();
        UDPClient client = new UDPClient(new UDPReceiveStrategy() {
            public void receivedData(UDPClient caller, DatagramPacket packet, boolean toSend) {
                // Records the second byte masked to 0..255, so 0xAD appears as 173 rather than
                // -83, together with the toSend flag.
                calls.add((packet.getData()[1] & 0xFF) + ":" + toSend);
            }
        }, 7, freePort(), freePort());
        try {
            // The client is never started here; receive only queues the packets and consume hands
            // them over. Of the three packets that begin with 174, only the last gets toSend true.
            // The packet that begins with 7, the id given to the client, also gets true, and the
            // call order is kept.
            client.receive(new DatagramPacket(new byte[] {(byte) 174, 1}, 2));
            client.receive(new DatagramPacket(new byte[] {7, (byte) 0xAD}, 2));
            client.receive(new DatagramPacket(new byte[] {(byte) 174, 2}, 2));
            client.receive(new DatagramPacket(new byte[] {(byte) 174, 3}, 2));
            client.consume();
        } finally {
            client.shutdown();
        }
        assertEquals(Arrays.asList("1:false", "173:true", "2:false", "3:true"), calls);
    }
}
