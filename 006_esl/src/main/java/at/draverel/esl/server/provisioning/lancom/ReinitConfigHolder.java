/*
 * Config holder over ReinitFields whose single value, the thin-mode flag, is set at construction.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.server.provisioning.field.BaseConfigHolder;

public class ReinitConfigHolder extends BaseConfigHolder {

    public ReinitConfigHolder(final boolean tcpThinModeEnabled) {
        super(ReinitFields.FIELDS);
        set(ReinitFields.USE_TCP_THIN_MODE, tcpThinModeEnabled);
    }
}
