/*
 * Shows the license state from the level-one service status as text fields: customer, licensed
 * versus registered counts for labels and access points, and a warning when the license is not
 * productive. reload must run before getWidgetTitle, because the title reads the mode captured
 * during the last reload.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

public class LicenseStatusWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(LicenseStatusWidget.class);

    private static final String WIDGET_ID = "license-status";

    private final Level1Implementation level1;

    /**
     * Licensed mode from the last reload; before any reload it is null, so the title reads
     * "License: null".
     */
    private String mode;

    public LicenseStatusWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearFields();
        ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);
        mode = serviceStatus.getPropertyValue("licensed-mode");
        String customer = serviceStatus.getPropertyValue("licensed-customer");
        addField("Customer", customer);
        String labelCount = serviceStatus.getPropertyValue("labels");
        String licensedLabels = serviceStatus.getPropertyValue("licensed-labels");
        // Both counts come back as strings and are shown unchanged, e.g. "Licensed: 50 /
        // Registered: 42".
        addField("Labels", String.format("Licensed: %s / Registered: %s", licensedLabels, labelCount));
        String licensedAccessPoints = serviceStatus.getPropertyValue("licensed-access-points");
        String accessPointCount = serviceStatus.getPropertyValue("access-points");
        addField("AccessPoints", String.format("Licensed: %s / Registered: %s", licensedAccessPoints, accessPointCount));
        boolean productive = serviceStatus.getBooleanValue("licensed-productive");
        // The Warning field is added only for a non-productive license; a productive one adds
        // nothing here.
        if (!productive) {
            addField("Warning", "License not valid for productive environments");
        }
    }

    @Override
    public String getWidgetTitle() {
        return String.format("License: %s", mode);
    }
}
