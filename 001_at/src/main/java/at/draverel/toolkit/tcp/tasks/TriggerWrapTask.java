/*
 * Internal-level task that, when run, asks its TLS channel to trigger an SSL engine wrap;
 * getChannel reports that same channel.
 */
package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TLSCommunicationChannel;

public class TriggerWrapTask extends InternalTask {

	private final TLSCommunicationChannel tlsChannel;

	public TriggerWrapTask(TLSCommunicationChannel tlsChannel) {
		this.tlsChannel = tlsChannel;
	}

	@Override
    public TCPCommunicationChannel getChannel() {
        return this.tlsChannel;
    }

	@Override
	public void run() {
		this.tlsChannel.triggerSSLEngineWrap();
	}
}
