/*
 * Config holder over CommonFields.FIELDS whose constructor fills both boolean fields: thin mode
 * from the caller, outbound mode from the global Config.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.server.provisioning.field.BaseConfigHolder;

public class CommonConfigHolder extends BaseConfigHolder {
    CommonConfigHolder(boolean thinModeEnabled) {
        super(CommonFields.FIELDS);

        set(CommonFields.USE_THIN_MODE, thinModeEnabled);
        set(CommonFields.USE_OUTBOUND_MODE, Config.isAccessPointThinUseOutboundMode());
    }

}
