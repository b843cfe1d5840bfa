/*
 * Moves incoming packets from callers of accept to a single worker thread through a queue that
 * holds six. The worker polls with a two-second timeout so that it notices a shutdown request. It
 * hands each thin-AP packet to the wireless transmitter when its type is binary, and to the slot
 * channel handler otherwise. shutdown sets the request flag, then blocks until the worker's
 * finally block reports that it has left the loop.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.tcp.SlotChannelHandler;
import at.draverel.esl.accesspoint.tcp.TCPWirelessTransmitter;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TCPReplyReceiver
        implements Runnable, Shutdownable, PacketDestinationStrategy {

	private static final ESLLogger           logger = ESLLogger
	        .getLogger(TCPReplyReceiver.class);

	/**
	 * shutdown writes shutdownRequested and the worker reads it, and the reverse holds for
	 * shutdownFinished; volatile makes each write visible to the other thread.
	 */
	private volatile boolean                 shutdownRequested = false;
	private volatile boolean                 shutdownFinished  = false;

	private final BlockingQueue<TCPPacket>   queue;
	private final TCPWirelessTransmitter     transmitter;
	/**
	 * Set from outside through setSlotChannelHandler; the worker reads it for each non-binary
	 * packet.
	 */
	private volatile SlotChannelHandler      slotChannelHandler;

	public TCPReplyReceiver(TCPWirelessTransmitter transmitter) {
		this.transmitter = transmitter;
		this.queue = new LinkedBlockingQueue<TCPPacket>(6);
	}

	public void setSlotChannelHandler(SlotChannelHandler slotChannelHandler) {
		this.slotChannelHandler = slotChannelHandler;
	}
	
	@Override
	public void run() {
		try {
            while (!shutdownRequested) {
            	try {
	                TCPPacket temp = queue.poll(2, TimeUnit.SECONDS);
	                // can be null when called by timeout!
                	if (temp instanceof ThinAPPacket) {
                    	ThinAPPacket packet = (ThinAPPacket) temp;
                    	if (packet.getType().isBinary()) {
		                    // binary
                    		transmitter.accept(packet);
                    	} else {
		                    // ascii
		                    slotChannelHandler.accept(packet);
                    	}
                	}                	
                } catch (InterruptedException e) {
					// An interrupt is logged and the loop keeps running; only the shutdown flag
					// ends it.
					logger.logException(e);
				} catch (RuntimeException e) {
					// A failure while handling one packet does not end the loop.
					logger.logException(e);
				}
            }
        } catch (Exception e) {
        	logger.logException(e);
        } finally {
        	shutdownFinished = true;
        }
	}

	@Override
	public void shutdown() {
		shutdownRequested = true;
		boolean interrupted = false;
		// The worker may be waiting up to two seconds in poll, so this loop can wait about that
		// long plus the time to handle a packet already taken.
		while (!shutdownFinished) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// keep waiting; the interrupt status is restored after the loop
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		logger.info(
		        "TCP-AP receiver terminated, AP-ID: %d.", getApId());
	}

	public void start() {
		Thread thread = new Thread(this);
		// The thread name carries the access point id, which comes from the transmitter.
		thread.setName("TCP AP Receiver - " + getApId());
		thread.start();	
	}

	public int getApId() {
		return transmitter.getApId();
	}

	public void accept(TCPPacket packet) {
		// offer does not block: with six packets already waiting, the new one is dropped and noted
		// only at debug level.
		if (!queue.offer(packet)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not put packet on queue for AP-ID = %d.", getApId());
			}
		}
	}
	
}
