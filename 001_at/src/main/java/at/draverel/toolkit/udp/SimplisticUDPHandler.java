/*
 * Runs a receive loop on its own thread over one UDP socket, tracking a single controller endpoint
 * that other threads set through setController. Each pass takes a snapshot of the controller,
 * zeroes its silence counter when the controller has changed, then waits up to one second for a
 * datagram. With no controller set, only a 4-byte init packet is accepted and reported. With a
 * controller set, its packets become slot syncs and packets from any other sender are reported as
 * coming from a different controller. Silence that adds up past a start-up or a regular limit is
 * reported as a lost connection, and send transmits only while a controller is set.
 */
package at.draverel.toolkit.udp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.thinap.ThinAPListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SimplisticUDPHandler extends UDPRunnable {

    private static ESLLogger logger = ESLLogger.getLogger(SimplisticUDPHandler.class);

    /**
     * A new controller gets 120 s of silence before loss is reported, and 3 s once it has
     * answered. Each receive blocks for at most 1 s, so the regular limit trips after about three
     * empty passes.
     */
    private static final long STARTING_TIMEOUT_IN_MS = 120 * 1000;
    private static final long REGULAR_TIMEOUT_IN_MS  =   3 * 1000;
    private static final long SOCKET_TIMEOUT_IN_MS   =       1000;

    private final ThinAPListener receiver;

    /**
     * Compared byte by byte against incoming 4-byte packets while no controller is set.
     */
    private final byte[] INIT = "init".getBytes();

    /**
     * Touched only by the receive thread; holds the controller seen on the previous pass so that a
     * change can be detected.
     */
    private RemoteUDPHost lastController;
    /**
     * Written by other threads through setController; volatile so the receive loop sees the new
     * value on its next pass.
     */
    private volatile RemoteUDPHost currentController;

    /**
     * Sum of the time spent in consecutive receive timeouts; reset by a packet from the controller
     * or by a controller change.
     */
    private long noPacketForMs;
    /**
     * True from a controller change until that controller's first packet, which selects the longer
     * start-up limit.
     */
    private boolean areWeStarting;

    public SimplisticUDPHandler(int apId, int localPort, ThinAPListener receiver) throws SocketException {
        super(new DatagramSocket(localPort));
        // The timeout makes receive return every second, so the loop can count silence and notice
        // a shutdown request.
        this.socket.setSoTimeout((int) SOCKET_TIMEOUT_IN_MS);
        this.lastController = null;
        this.currentController = null;
        this.areWeStarting = false;
        this.noPacketForMs = 0;
        this.receiver = receiver;

        // The thread starts inside the constructor, so every field has to be assigned above this
        // point.
        Thread receiverThread = new Thread(this);
        receiverThread.setName("SimplisticUDPHandler - "+apId);
        receiverThread.start();
    }

    @Override
    protected void periodicTask() {
        // Any throwable is logged and swallowed so that the run loop keeps going.
        try {
            innerPeriodicTask();
        } catch (Throwable thr) {
            logger.logException(thr);
        }
    }

    private void innerPeriodicTask() {
        // The volatile field is read once, so the whole pass uses the same controller even if
        // setController runs meanwhile.
        RemoteUDPHost tempController = currentController;
        if (this.lastController != null) {
            // Any change, including a change back to null, restarts the start-up phase with a
            // zeroed counter.
            if (this.lastController.equals(tempController)==false) {
                this.lastController = tempController; // Somebody messed with the current controller...
                this.areWeStarting = true;
                this.noPacketForMs = 0;
            }
        } else {
            this.lastController = tempController;
            if (this.lastController != null) { // Controller is now set
                this.areWeStarting = true;
                this.noPacketForMs = 0;
            }
        }
        long startTime = System.currentTimeMillis();
        // A fresh buffer is used on each pass; receive truncates datagrams longer than 523 bytes.
        byte[] buffer = new byte[523];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(packet);

            PacketSourceCheckStatus status = checkPacketSource(packet, tempController);
            if (status == PacketSourceCheckStatus.NO_CONTROLLER) {
                // A packet that is not 4 bytes long is dropped without notice while no controller
                // is set.
                if (packet.getLength()==4) {  // INIT must be exactly 4 bytes
                    boolean matches=true;
                    for (int idx=0; idx<4; idx++) {
                        matches = packet.getData()[packet.getOffset()+idx]==INIT[idx];
                        if (matches==false) {
                            break;
                        }
                    }
                    if (matches) {
                        logger.info("Received INIT from %s on port %d.", packet.getAddress().toString(), packet.getPort());
                        receiver.receivedInitFrom(new RemoteUDPHost(packet.getPort(), packet.getAddress()));
                    }
                    return;
                }
            } else if (status == PacketSourceCheckStatus.CURRENT_CONTROLLER) {
                // Any packet from the controller, init or not, shows that it is alive and ends the
                // start-up phase.
                this.noPacketForMs = 0;
                this.areWeStarting = false;
                if (packet.getLength()!=4) { // INIT must be filtered out
                    // The whole buffer is handed over, so the listener gets 523 bytes: the payload
                    // first, then zeros after packet.getLength().
                    receiver.handleSlotSync(buffer);
                }
            } else {
                logger.warn("Got packet from different controller.");
                receiver.receivedPacketFromDifferentController();
            }
        } catch (SocketTimeoutException ste) {
            if (tempController != null) {
                // Adds the time this receive actually waited, roughly 1000 ms per timeout; nothing
                // is counted while no controller is set.
                this.noPacketForMs += System.currentTimeMillis() - startTime;
                if (this.areWeStarting) {
                    if (noPacketForMs >= STARTING_TIMEOUT_IN_MS) {
                        logger.info("Controller never responded.");
                        receiver.detectedLossOfConnectionFor(tempController, false);
                    }
                } else if (noPacketForMs >= REGULAR_TIMEOUT_IN_MS) {
                    logger.info("Controller stopped responding.");
                    receiver.detectedLossOfConnectionFor(tempController, true);
                }
            }
        } catch (IOException ioe) {
            logger.error("Error receiving slot reply: %s.", ioe.getMessage());
            logger.logException(ioe);
        }
    }

    private static enum PacketSourceCheckStatus {CURRENT_CONTROLLER, NO_CONTROLLER, DIFFERENT_CONTROLLER}

    /**
     * Classifies by the snapshot it is given, not by the live field; a null snapshot makes every
     * packet NO_CONTROLLER.
     */
    private PacketSourceCheckStatus checkPacketSource(DatagramPacket packet, RemoteUDPHost controller) {
        PacketSourceCheckStatus status;
        if (controller==null) {
            status = PacketSourceCheckStatus.NO_CONTROLLER;
        } else if (controller.equals(packet.getPort(), packet.getAddress())) {
            status = PacketSourceCheckStatus.CURRENT_CONTROLLER;
        } else {
            status = PacketSourceCheckStatus.DIFFERENT_CONTROLLER;
        }
        return status;
    }

    public void setController(RemoteUDPHost controller) {
        this.currentController = controller;
    }

    /**
     * Packets are dropped silently after shutdown or while no controller is set. The destination
     * comes from the caller, not from the controller field, and IO failures are logged rather than
     * thrown.
     */
    public void send(byte[] message, int destinationPort, InetAddress destinationAddress) {
        if (this.shutdownRequested) {
            return;
        }
        if (this.currentController==null) {
            return;
        }
        try {
            DatagramPacket request = new DatagramPacket(message, message.length, destinationAddress, destinationPort);
            socket.send(request);
        } catch (IOException ioe) {
            logger.error("Error sending slot request: %s.", ioe.getMessage());
            logger.logException(ioe);
        }
    }
}
