/*
 * A Runnable carrying its channel, an age-ordering time and a priority level.
 */
package at.draverel.toolkit.tcp.scheduling;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;

public interface TCPTask extends Runnable {

    long getTaskTime();

    TCPCommunicationChannel getChannel();

    TCPTaskLevel getTaskLevel();
}
