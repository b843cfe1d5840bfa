/*
 * Fixed default settings for TCP access points: thin mode on, outbound and TLS-related options
 * off, an empty controller address and constant ports 7353 and 7354. Every method returns a
 * constant, so these settings cannot change at runtime.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;

class TCPDefaultAPSettings implements TCPAccessPointSettings {

    public TCPDefaultAPSettings() {
    }

    @Override
    public boolean lancomUseTcpThinMode() {
        return false;
    }

    @Override
    public boolean lancomUseTcpThinOutboundMode() {
        return false;
    }

    @Override
    public boolean useThinMode() {
        return true;
    }

    @Override
    public boolean accessPointsUseOutboundMode() {
        return false;
    }

    public String accessPointControllerAddress() {
        return "";
    }

    @Override
    public int accessPointControllerPort() {
        // The same port number is passed to ThinAPConfiguration in
        // ThinConfigurationStorage.loadConfiguration.
        return 7353;
    }

    @Override
    public int accessPointControllerTLSPort() {
        return 7354;
    }

    @Override
    public boolean areNonTLSConnectionsForOutboundModeDisabled() {
        return false;
    }

    @Override
    public boolean inboundModeUsesTLS() {
        return false;
    }

    @Override
    public boolean tlsVerifyClientCertificates() {
        return false;
    }
}
