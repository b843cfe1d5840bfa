/*
 * Runs one UDP link per AP ID: a receiver thread reads datagrams from a socket bound to the local
 * port and queues them. A consumer thread repeatedly calls consume(), which first sends any
 * pending outgoing packet and then passes the queued packets to the UDPReceiveStrategy. Outgoing
 * data waits in a one-slot reference, so a second sendMessage before the next send replaces the
 * first. When several packets are waiting, only the newest slot request is flagged for an answer
 * and a congestion event is recorded.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class UDPClient implements Shutdownable
{
  private static ESLLogger logger = ESLLogger.getLogger( UDPClient.class );

  private final int apId, destinationPort, localPort;

  private final DatagramSocket serverSocket;
  private final UDPReceiveStrategy strategy;
  private UDPReceiver udpReceiver;
  private UDPConsumer udpSender;
  private Thread udpReceiverThread, udpSenderThread;

  private final ArrayBlockingQueue<DatagramPacket> datagramQueue;
  /**
   * Shared by sendMessage callers and the consumer thread; both sides use getAndSet, so a packet
   * is either taken exactly once or replaced.
   */
  private final AtomicReference<DatagramPacket> packetToSend;


  private final ThinAPCongestionStatistics congestionStatistics;

  public UDPClient( UDPReceiveStrategy strategy, int apId, int destinationPort, int localPort ) throws SocketException
  {
    this.strategy = strategy;
    this.apId = apId;
    this.destinationPort = destinationPort;
    this.localPort = localPort;
    datagramQueue = new ArrayBlockingQueue<DatagramPacket>( 64 ); // Buffer for 64 incoming packets
    packetToSend = new AtomicReference<DatagramPacket>( null );
    serverSocket = new DatagramSocket( localPort );
    // The 240 ms read timeout lets the receiver's periodic task return regularly; it shows up as
    // SocketTimeoutException in UDPReceiver.
    serverSocket.setSoTimeout( 240 );
    // The operating system may grant a different size, which is why the actual value is logged
    // below.
    serverSocket.setReceiveBufferSize( 148000 );

    congestionStatistics = new ThinAPCongestionStatistics( apId, new DefaultCurrentDate() );
    logger.info( "Receive buffer size: %d.", serverSocket.getReceiveBufferSize() );
    logger.info( "Send buffer size: %d.", serverSocket.getSendBufferSize() );
  }

  public int getApId()
  {
    return apId;
  }

  public int getLocalPort()
  {
    return localPort;
  }

  public boolean runningOnPort( int port )
  {
    return destinationPort == port;
  }

  public void receive( DatagramPacket packet ) throws Exception
  {
    // offer never blocks the receiver thread; when 64 packets are already waiting, the new one is
    // dropped and only logged.
    if( !datagramQueue.offer( packet ) )
    {
      logger.info( "DatagramQueue for AP = %d is full!", apId );
    }
  }

  private void receive( DatagramPacket packet, boolean toSend )
  {
    try
    {
      strategy.receivedData( this, packet, toSend );
    }
    catch( Exception e )
    {
      logger.logException( e );
    }
  }

  private int getLength( DatagramPacket packet )
  {
    // Reads the first byte as unsigned, 0 to 255; a byte of -82 gives 174, the slot-request value
    // checked in consume().
    return packet.getData()[0] & 0xFF;
  }

  private void receiveBatch( ArrayList<DatagramPacket> packets, boolean[] toSend ) {

    for( int idx = 0; idx < packets.size(); idx++ ) {
      if( packets.get( idx ) != null ) {
        receive( packets.get( idx ), toSend[idx] );
      } else {
        logger.error( "Could not process packet for AP-ID: %d.", apId );
      }
    }
  }

  public void consume()
  {
    try
    {
      // Taking and clearing in one step means a packet set by sendMessage in the meantime is
      // either sent now or kept for the next call.
      DatagramPacket sendPacket = packetToSend.getAndSet( null );
      if( sendPacket != null )
      {
        try
        {
          serverSocket.send( sendPacket );
        }
        catch(IOException e)
        {
          logger.logException( e );
        }
      }

      DatagramPacket firstRequest = datagramQueue.poll( 30, TimeUnit.MILLISECONDS );

      if ( firstRequest == null ) {
        // no packets received within 30ms for destination port (ap)
        return;
      }

      // A non-zero size means more packets wait behind the first; drainTo may also take packets
      // that arrive after this size was read, and the list grows to hold them.
      int packetNum = datagramQueue.size();

      if ( packetNum > 0 ) {
        ArrayList<DatagramPacket> packets = new ArrayList<DatagramPacket>( packetNum + 1 );
        packets.add( firstRequest );
        datagramQueue.drainTo( packets );

        boolean[] toSend = new boolean[packets.size()];

        boolean isLastReceivedRequest = true;
        int slotRequestCount = 0;

        // walk backwards so that only the last slot request is answered
        for( int idx = packets.size() - 1; idx >= 0; idx-- ) {
          // Going from newest to oldest, packets under two bytes are nulled and only the first
          // length-174 packet met gets true; for example A(174), B(other), C(174) yields C true, B
          // true, A false and a count of 2.
          if( packets.get( idx ).getData().length < 2 ) {
            packets.set( idx, null );
          } else
          {
            int length = getLength( packets.get( idx ));
            if ( length  == 174 ) {
              // if multiple slot requests are handled only the last one should be answered
              slotRequestCount++;
              if ( isLastReceivedRequest ) {
                // answer the last slot packet (probably the right one)
                toSend[ idx ] = true;
                isLastReceivedRequest = false;
              } else {
                toSend[ idx ] = false;
              }
            } else {
              // always send all other packets than slot requests
              toSend[ idx ] = true;
            }
          }
        }
        if( slotRequestCount >= 2 )
        {
          // congestion event, two or more slot requests at a time
          congestionStatistics.newCongestion( slotRequestCount );
          logger.warn( "Congestion event!!!");
        }

        receiveBatch( packets, toSend );
      } else {
        // A lone packet is always forwarded with toSend true, and the statistics are exported only
        // on this path.
        receive( firstRequest, true );
        congestionStatistics.export();
      }

    }
    catch(InterruptedException e)
    {
      // NOP = expected!
    }
  }


  public void sendMessage( String message, InetAddress address )
  {
    sendMessage( message.getBytes(), address );
  }

  public void sendMessage( byte[] dataToSend, InetAddress address )
  {
    // The new packet goes out on the next consume() call; any unsent packet it replaces is dropped
    // with a warning.
    DatagramPacket packet = packetToSend.getAndSet( new DatagramPacket( dataToSend, dataToSend.length, address, destinationPort ) );
    if( packet != null )
    {
      logger.warn( "Overwritten packet to send for AP = %d.", apId );
    }
  }

  public void setName( int apId )
  {
    // Has an effect only after start() has created the threads; the argument, not the apId field,
    // goes into the names.
    if ( udpReceiverThread != null )
      udpReceiverThread.setName( String.format( "UDPReceiver for apId %d", apId ) );
    if ( udpSenderThread != null )
      udpSenderThread.setName( String.format( "UDPSender for apId %d", apId ) );
  }

  public void start()
  {
    udpReceiver = new UDPReceiver( serverSocket, this );
    udpReceiverThread = new Thread( udpReceiver );
    udpSender = new UDPConsumer( this );
    udpSenderThread = new Thread( udpSender );
    udpSenderThread.start();
    udpReceiverThread.start();
  }

  @Override
  public void shutdown()
  {
    logger.info( "Shutting down UDPClient for AP-ID %d", apId );
    if ( udpReceiver != null )
      udpReceiver.shutdown();
    if ( udpSender != null )
      udpSender.shutdown();
    if ( udpReceiverThread != null )
      udpReceiverThread.interrupt();
    if ( udpSenderThread != null )
      udpSenderThread.interrupt();
    // Closed after the interrupts; this makes a receive still waiting on the socket fail, while
    // the interrupt ends a consumer waiting in poll.
    if ( serverSocket != null )
      serverSocket.close();
  }

}
