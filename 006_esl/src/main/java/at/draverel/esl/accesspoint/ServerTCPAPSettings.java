/*
 * Supplies the TCP access point settings by reading each value from Config when its method is
 * called, so nothing is cached here. The Lancom-specific thin and outbound flags are kept separate
 * from the general thin-mode, outbound, controller address, port and TLS settings.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;
import at.draverel.esl.configuration.Config;

public class ServerTCPAPSettings implements TCPAccessPointSettings {
	public boolean lancomUseTcpThinMode() {
		return Config.getLancomUseTcpThinMode();
	}
	public boolean lancomUseTcpThinOutboundMode() {
		return Config.getLancomUseTcpThinOutboundMode();
	}
	public boolean useThinMode() { return Config.isAccessPointUseThinMode(); }
	public boolean accessPointsUseOutboundMode() { return Config.isAccessPointThinUseOutboundMode(); }
	public String accessPointControllerAddress() { return Config.getAccessPointThinControllerAddress(); }
	public int accessPointControllerPort() { return Config.getAccessPointThinControllerPort(); }
	public int accessPointControllerTLSPort() { return Config.getAccessPointThinControllerTLSPort(); }
	/**
	 * The inbound TLS flag comes from the general access point SSL setting rather than a
	 * thin-controller-specific one.
	 */
	public boolean areNonTLSConnectionsForOutboundModeDisabled() { return Config.areAccessPointNonTLSConnectionsForOutboundModeDisabled(); }
	public boolean inboundModeUsesTLS() { return Config.isAccessPointSsl(); }
	public boolean tlsVerifyClientCertificates() { return Config.isTlsVerifyClientCertificates(); }
}
