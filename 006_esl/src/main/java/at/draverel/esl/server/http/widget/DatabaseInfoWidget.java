/*
 * Shows database size, product, driver and URL details from the service status properties as eight
 * labelled text fields under a fixed title. Each reload clears the fields and reads the properties
 * again, querying the status as the system user.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.toolkit.authentication.UserId;

public class DatabaseInfoWidget extends TextBasedWidget {

    private static final String WIDGET_ID = "database-info";

    private static final String WIDGET_TITLE = "Database Info";

    private static final String NOT_AVAILABLE = "N/A";


    private final Level1Implementation level1;

    public DatabaseInfoWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        // Fields are rebuilt from scratch on each reload, so all eight are added again in this
        // order every time.
        clearFields();
        ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);
        // Each property is checked with hasProperty before it is read. An absent property is shown
        // as "N/A", so the widget keeps all eight rows even when the service status reports none
        // of them.
        addField("Total size", serviceStatus.hasProperty("db-size-total") ? serviceStatus.getPropertyValue("db-size-total") : NOT_AVAILABLE);
        addField("Size used", serviceStatus.hasProperty("db-size-used") ? serviceStatus.getPropertyValue("db-size-used") : NOT_AVAILABLE);
        addField("Size freeable", serviceStatus.hasProperty("db-size-freeable") ? serviceStatus.getPropertyValue("db-size-freeable") : NOT_AVAILABLE);
        addField("Product name", serviceStatus.hasProperty("db-product-name") ? serviceStatus.getPropertyValue("db-product-name") : NOT_AVAILABLE);
        addField("Product version", serviceStatus.hasProperty("db-product-version") ? serviceStatus.getPropertyValue("db-product-version") : NOT_AVAILABLE);
        addField("Driver name", serviceStatus.hasProperty("db-driver-name") ? serviceStatus.getPropertyValue("db-driver-name") : NOT_AVAILABLE);
        addField("Driver version", serviceStatus.hasProperty("db-driver-version") ? serviceStatus.getPropertyValue("db-driver-version") : NOT_AVAILABLE);
        addField("URL", serviceStatus.hasProperty("db-url") ? serviceStatus.getPropertyValue("db-url") : NOT_AVAILABLE);
    }

    @Override
    public String getWidgetTitle() {
        return WIDGET_TITLE;
    }

}
