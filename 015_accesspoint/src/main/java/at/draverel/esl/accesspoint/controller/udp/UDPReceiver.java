/*
 * Reads one datagram per periodic task from the shared socket and queues it on the UDPClient. The
 * socket's read timeout makes each call return, and the timeouts flag makes a run of timeouts log
 * once when it starts and once when it ends.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.udp.UDPRunnable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public class UDPReceiver extends UDPRunnable
{

  private static ESLLogger logger = ESLLogger.getLogger( UDPReceiver.class );

  private final UDPClient udpClient;
  private boolean timeouts = false;

  UDPReceiver( DatagramSocket serverSocket, UDPClient udpClient )
  {
    super( serverSocket );
    this.udpClient = udpClient;
  }

  @Override
  protected void periodicTask()
  {
    try
    {
      // A fresh buffer is needed each time because the packet is queued and read later on the
      // consumer thread; datagrams longer than 74 bytes are truncated.
      byte[] receiveData = new byte[ 74 ];
      DatagramPacket packet = new DatagramPacket( receiveData, receiveData.length );

      socket.receive( packet );

      if( timeouts )
      {
        timeouts = false;
        logger.info( "Timeouts on read stopped for AP = %d.", udpClient.getApId() );
      }
      udpClient.receive( packet );

    }
    catch( SocketTimeoutException ste )
    {
      // only the start of a series of timeouts is logged
      if( !shutdownRequested && !timeouts )
      {
        logger.warn( "Timeouts on read started for AP = %d.", udpClient.getApId() );
        timeouts = true;
      }
    }
    catch( Exception exc )
    {
      if( !shutdownRequested )
      {
        logger.warn( "Error receiving data: %s", exc.getMessage() );
        logger.logException( exc );
      }
    }
  }

}
