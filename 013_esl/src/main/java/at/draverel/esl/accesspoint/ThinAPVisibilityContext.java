package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;

/**
 * Comprises information for showing the thin access point on the web status display.
 *
 */
public class ThinAPVisibilityContext {

    private final CommDaemonStatusDisplay daemonStatusDisplay;

    /**
     * Non-null only for the slot-only context, containing the IP settings that will be used
     */
    private final TCPAccessPointSettings initialTcpApSettings;

    /**
     * Instances come only from the factories below.
     */
    private ThinAPVisibilityContext(CommDaemonStatusDisplay daemonStatusDisplay, TCPAccessPointSettings initialTcpApSettings) {
        this.daemonStatusDisplay = daemonStatusDisplay;
        this.initialTcpApSettings = initialTcpApSettings;
    }

    public CommDaemonStatusDisplay getDaemonStatusDisplay() {
        return daemonStatusDisplay;
    }

    /**
     * This is null unless the context was built with createSlotOnlyContext.
     */
    public TCPAccessPointSettings getInitialTcpApSettings() {
        return initialTcpApSettings;
    }

    /**
     * The only context that carries TCP settings. The full and none contexts always hold null.
     */
    public static final ThinAPVisibilityContext createSlotOnlyContext(TCPAccessPointSettings initialTcpApSettings) {
        return new ThinAPVisibilityContext(CommDaemonStatusDisplay.SLOT_ONLY, initialTcpApSettings);
    }

    public static final ThinAPVisibilityContext createFullContext() {
        return new ThinAPVisibilityContext(CommDaemonStatusDisplay.FULL, null);
    }

    public static final ThinAPVisibilityContext createNoneContext() {
        return new ThinAPVisibilityContext(CommDaemonStatusDisplay.NONE, null);
    }

}
