/*
 * Lists device status as text fields: reload clears the previous fields and refills them from the
 * service status read under the system user id, so the widget shows fresh values only after a
 * reload.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.toolkit.authentication.UserId;

public class DeviceInfoWidget
        extends TextBasedWidget {

    private static final String WIDGET_ID = "device-info";
    private static final String WIDGET_TITLE = "Device Info";

    private final Level1Implementation level1;

    public DeviceInfoWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    public void reload() {

        clearFields();

        ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);

        // The ID row is optional and is left out when the status lacks an id property; the other
        // rows are always added.
        if (serviceStatus.hasProperty("id")) {
            addField("ID", serviceStatus.getPropertyValue("id"));
        }
        // Combines two properties into one row, e.g. version 2.1 and build 77 give "2.1 (77)".
        addField("Version", String.format("%s (%s)",
                serviceStatus.getPropertyValue("version"),
                serviceStatus.getPropertyValue("build")));
        addField("Uptime", serviceStatus.getPropertyValue("service-uptime"));
        addField("Server Time", serviceStatus.getPropertyValue("server-time"));
    }

    @Override
    public String getWidgetTitle() {
        return WIDGET_TITLE;
    }
}
