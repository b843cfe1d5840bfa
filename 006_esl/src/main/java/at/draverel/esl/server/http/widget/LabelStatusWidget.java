/*
 * Lists four label problem counts as text fields: bad power status, hardware errors, missing
 * encryption and offline labels. The title shows the total label count from the service status.
 * Each count comes from a dataset query, and only its total record count is used.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

public class LabelStatusWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(LabelStatusWidget.class);

    private static final String WIDGET_ID = "label-status";

    private final Level1Implementation level1;
    /**
     * Each reload sets this and getWidgetTitle reads it, so the title reflects the last successful
     * parse of the "labels" property.
     */
    private int labelCount;

    public LabelStatusWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        // Fields are cleared first, so a DatasetException part way through leaves only the fields
        // added before the failing query.
        clearFields();
        ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);
        // If the "labels" value is not a number, Integer.valueOf throws NumberFormatException. The
        // catch below does not handle it, no fields are added, and labelCount keeps its previous
        // value.
        this.labelCount = Integer.valueOf(serviceStatus.getPropertyValue("labels"));
        DatasetQuery<LabelInfo, PowerStatus> powerBadQuery = level1.getQuery("labelinfo/powerstatus");
        DatasetQuery<LabelInfo, Void> errorQuery = level1.getQuery("labelinfo/error");
        DatasetQuery<LabelInfo, Void> encryptionQuery = level1.getQuery("labelinfo/noencryption");
        // This is the general status query; the OFFLINE search value below narrows it to offline
        // labels.
        DatasetQuery<LabelInfo, ConnectionStatus> offlineQuery = level1.getQuery("labelinfo/status");
        try {
            QueryResult<LabelInfo> labelsWithPowerBad = level1.executeQuery(powerBadQuery, QueryRestriction.newSearchQuery(PowerStatus.class, PowerStatus.BAD, 0, 1, 1));
            addField("Labels with Power Status Bad", String.valueOf(labelsWithPowerBad.getTotalRecords()));
            QueryResult<LabelInfo> labelsWithErrors = level1.executeQuery(errorQuery, QueryRestriction.newQuery(0, 1, 1));
            addField("Labels with Errors", String.valueOf(labelsWithErrors.getTotalRecords()));
            QueryResult<LabelInfo> labelsWithoutEncryption = level1.executeQuery(encryptionQuery, QueryRestriction.newQuery(0, 1, 1));
            addField("Unencrypted Labels", String.valueOf(labelsWithoutEncryption.getTotalRecords()));
            QueryResult<LabelInfo> offlineLabels = level1.executeQuery(offlineQuery, QueryRestriction.newSearchQuery(ConnectionStatus.class, ConnectionStatus.OFFLINE, 0, 1, 1));
            addField("Offline Labels", String.valueOf(offlineLabels.getTotalRecords()));
        } catch (DatasetException exc) {
            logger.warn("Could not query label information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    @Override
    public String getWidgetTitle() {
        // The title uses the total from the service status, not the sum of the problem counts
        // above.
        return String.format("%d Label(s)", labelCount);
    }
}
