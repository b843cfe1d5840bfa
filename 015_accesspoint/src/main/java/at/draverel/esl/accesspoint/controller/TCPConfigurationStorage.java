/*
 * Thin configuration storage for TCP access points that starts with no wireless channel and adds a
 * window size, default 14, to the wireless configuration. The anonymous WirelessConfiguration
 * reads channel and windowSize from this storage on every call, so later setter calls are seen by
 * configurations already handed out; both fields are volatile for that cross-thread reading.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.core.WirelessChannel;

public class TCPConfigurationStorage extends ThinConfigurationStorage {

    /**
     * Current window size, read by the wireless config.
     */
    private volatile int windowSize = 14;

    public TCPConfigurationStorage(ThinAccessPointConfiguration configuration) {
        super(configuration, null);
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    @Override
    protected WirelessConfiguration internalCreateWirelessConfiguration() {
        return new WirelessConfiguration() {

            public WirelessChannel getChannel() {
                return channel;
            }

            public int getWindowSize() {
                return windowSize;
            }
        };
    }

}
