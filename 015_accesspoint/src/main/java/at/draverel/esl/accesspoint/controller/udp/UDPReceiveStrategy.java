/*
 * Gets each packet UDPClient forwards; toSend flags whether it should be answered.
 */
package at.draverel.esl.accesspoint.controller.udp;

import java.net.DatagramPacket;

public interface UDPReceiveStrategy
{

  void receivedData( UDPClient caller, DatagramPacket packet, boolean toSend ) throws Exception;

}
