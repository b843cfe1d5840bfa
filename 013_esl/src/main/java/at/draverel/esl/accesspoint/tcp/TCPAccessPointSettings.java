/*
 * Read-only view of the TCP access point options: thin and outbound mode switches, controller
 * address with plain and TLS ports, and the TLS rules for inbound mode, client certificates and
 * non-TLS outbound connections.
 */
package at.draverel.esl.accesspoint.tcp;

public interface TCPAccessPointSettings
{
    boolean lancomUseTcpThinMode();

    boolean lancomUseTcpThinOutboundMode();

    boolean useThinMode();

    boolean accessPointsUseOutboundMode();

    String accessPointControllerAddress();

    int accessPointControllerPort();

    int accessPointControllerTLSPort();

    boolean areNonTLSConnectionsForOutboundModeDisabled();

    boolean inboundModeUsesTLS();

    boolean tlsVerifyClientCertificates();
}
