/*
 * Has a single method through which a UDPMessageListener registers with a source of UDP messages.
 */
package at.draverel.esl.accesspoint;

public interface UDPMessageNotifier {

    void registerListener(UDPMessageListener udpMessageListener);
}
