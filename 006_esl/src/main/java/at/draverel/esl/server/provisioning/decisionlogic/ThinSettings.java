/*
 * A plain mutable holder for the thin mode and outbound mode flags plus the controller address and
 * port. Until a setter runs, both flags are false, the address is null and the port is -1.
 */
package at.draverel.esl.server.provisioning.decisionlogic;

public class ThinSettings {
    private boolean thinModeEnabled = false;
    private boolean outboundModeEnabled = false;
    private String apcAddress = null;
    /**
     * This is the same -1 that CommonConfigHolder writes as the port when outbound mode is off.
     */
    private int apcPort = -1;

    public boolean isThinModeEnabled() {
        return thinModeEnabled;
    }

    public void setThinModeEnabled(boolean thinModeEnabled) {
        this.thinModeEnabled = thinModeEnabled;
    }

    public boolean isOutboundModeEnabled() {
        return outboundModeEnabled;
    }

    public void setOutboundModeEnabled(boolean outboundModeEnabled) {
        this.outboundModeEnabled = outboundModeEnabled;
    }

    public String getApcAddress() {
        return apcAddress;
    }

    public void setApcAddress(String apcAddress) {
        this.apcAddress = apcAddress;
    }

    public int getApcPort() {
        return apcPort;
    }

    public void setApcPort(int apcPort) {
        this.apcPort = apcPort;
    }

    
}
