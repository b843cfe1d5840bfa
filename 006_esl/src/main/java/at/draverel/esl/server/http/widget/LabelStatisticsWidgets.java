/*
 * Groups seven pie widgets, one per label statistic category, all built from a single unpaged
 * label statistics query and serialised together. Reload replaces the whole set while holding a
 * lock on the widget collection, and toXML takes the same lock, so serialisation never sees a
 * half-built set. With no statistic records the set stays empty, and toXML writes nothing.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.labelstatistics.StatisticCategory;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LabelStatisticsWidgets implements WidgetInterface {

    static ESLLogger logger = ESLLogger.getLogger(LabelStatisticsWidgets.class);

    private final Level1Implementation level1;
    /**
     * Both the contents of this collection and its monitor are shared by reload and toXML. It is
     * emptied and refilled but never reassigned.
     */
    private final Collection<WidgetInterface> widgets;


    public LabelStatisticsWidgets(Level1Implementation level1) {
        this.level1 = level1;
        this.widgets = new ArrayList<>();
    }

    @Override
    public void reload() {
        synchronized (widgets) {
            // The old widgets are dropped before the query runs, so no stale pies remain when the
            // new result is empty.
            widgets.clear();
            // load the label statistics data collection
            List<LabelStatistics> labelStatisticsList = getLabelStatistics();
            // A pie widget needs at least one record, so a failed query leaves the widgets out.
            if (labelStatisticsList.isEmpty()) {
                // A successful query that returns no records also ends here.
                return;
            }
            // All seven widgets are given the same list instance, each with its own category.
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.CONNECTION_STATUS));
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.BATTERY_STATUS));
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.SYNC_QUALITY));
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.RSSI));
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.LQI));
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.HARDWARE_ERRORS));
            widgets.add(new LabelStatisticsPieWidget(labelStatisticsList, StatisticCategory.ENCRYPTION_STATUS));
            // reload all widgets
            for (WidgetInterface widget : widgets) {
                // Reloading happens inside the lock, so a concurrent toXML waits until every pie
                // is ready.
                widget.reload();
            }
        }
    }

    @Override
    public void toXML(Document document, Element root) throws SerializeException {
        synchronized (widgets) {
            for (WidgetInterface widget : widgets) {
                // Each pie writes into the same root, in the order the categories were added.
                widget.toXML(document, root);
            }
        }
    }

    /**
     * Returns an empty list on a DatasetException, after logging the failure.
     */
    private List<LabelStatistics> getLabelStatistics() {
        List<LabelStatistics> labelStatisticsList = null;
        DatasetQuery<LabelStatistics, Void> query = level1.getQuery("labelinfo/statistics");
        try {
            labelStatisticsList = level1.executeQuery(query, QueryRestriction.newUnpagedQuery()).getRecords();
        } catch (DatasetException exception) {
            logger.warn("Could not query label information: %s", exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
            labelStatisticsList = new ArrayList<>();
        }
        return labelStatisticsList;
    }
}
