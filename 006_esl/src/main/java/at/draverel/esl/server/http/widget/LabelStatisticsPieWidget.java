/*
 * Draws a pie chart for one statistic category: reload keeps only the entries of that category,
 * adds each as a slice with its count, colour and description, scales the slices against the label
 * total, and then rebuilds the encoded chart image. getSliceColor maps each category and
 * identifier pair to a fixed colour, with the best states green, the worst red and unknown states
 * grey. The widget id and title both come from the category.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.labelstatistics.HardwareErrorsLabelInfo;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.labelstatistics.LqiLabelInfo;
import at.draverel.esl.labelstatistics.RssiLabelInfo;
import at.draverel.esl.labelstatistics.StatisticCategory;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;

public class LabelStatisticsPieWidget
        extends PieWidget {

    static ESLLogger logger = ESLLogger.getLogger(LabelStatisticsPieWidget.class);

    /**
     * Holds entries for every category; reload filters them by statisticCategory.
     */
    private final List<LabelStatistics> labelStatisticsList;
    private final StatisticCategory statisticCategory;

    public LabelStatisticsPieWidget(List<LabelStatistics> labelStatistics,
            StatisticCategory category) {
        super(category.getIdentifier());
        this.labelStatisticsList = labelStatistics;
        this.statisticCategory = category;
    }

    public void reload() {
        clearValues();
        // Takes the total from the first entry, whatever its category, so all entries are expected
        // to carry the same total; an empty list makes get(0) throw IndexOutOfBoundsException
        // before any value is added.
        setMaxValue(labelStatisticsList.get(0).getTotalLabels());
        for (LabelStatistics stats : labelStatisticsList) {
            // Entries of other categories are skipped, so a category with no entries leaves the
            // widget with no values.
            if (stats.getCategory().equals(statisticCategory)) {
                addValue(stats.getIdentifier(), stats.getCount(),
                        getSliceColor(stats), stats.getDescription());
            }
        }
        // The image is rebuilt only after all values are set; a serialisation failure is logged as
        // a warning and not rethrown, so reload returns normally and the dashboard request goes on
        // with the remaining widgets.
        try {
            reloadBase64String();
        } catch (SerializeException exc) {
            logger.warn("Could not serialize pie chart image: %s", new Object[]{exc.getMessage()});
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    @Override
    protected String getTitle() {
        return statisticCategory.getDescription();
    }

    /**
     * The checks run top to bottom and the first matching group wins; each test compares both the
     * category and the identifier string, so an identifier is coloured only within its own
     * category.
     */
    private PieColor getSliceColor(LabelStatistics stats) {

        final StatisticCategory category = stats.getCategory();
        final String identifier = stats.getIdentifier();

        // The best state of each category, e.g. ONLINE for connection status or AES128 for
        // encryption, gets GREEN1.
        if (category.equals(StatisticCategory.CONNECTION_STATUS) && identifier.equals(ConnectionStatus.ONLINE.toString())
                || category.equals(StatisticCategory.BATTERY_STATUS) && identifier.equals(PowerStatus.GOOD.toString())
                || category.equals(StatisticCategory.SYNC_QUALITY) && identifier.equals(LinkQuality.PERFECT.toString())
                || category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_A.getIdentifier())
                || category.equals(StatisticCategory.LQI) && identifier.equals(LqiLabelInfo.LQI.GOOD.getIdentifier())
                || category.equals(StatisticCategory.HARDWARE_ERRORS) && identifier.equals(HardwareErrorsLabelInfo.HardwareErrors.HAS_NO_HARDWARE_ERRORS.getIdentifier())
                || category.equals(StatisticCategory.ENCRYPTION_STATUS) && identifier.equals(SecurityStatus.AES128.toString())) {
            return PieWidget.PieColor.GREEN1;
        }

        // The worst state of each category, e.g. OFFLINE, a BAD battery or NO_PIN, gets RED.
        if (category.equals(StatisticCategory.CONNECTION_STATUS) && identifier.equals(ConnectionStatus.OFFLINE.toString())
                || category.equals(StatisticCategory.BATTERY_STATUS) && identifier.equals(PowerStatus.BAD.toString())
                || category.equals(StatisticCategory.SYNC_QUALITY) && identifier.equals(LinkQuality.BAD.toString())
                || category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_G.getIdentifier())
                || category.equals(StatisticCategory.LQI) && identifier.equals(LqiLabelInfo.LQI.BAD.getIdentifier())
                || category.equals(StatisticCategory.HARDWARE_ERRORS) && identifier.equals(HardwareErrorsLabelInfo.HardwareErrors.HAS_HARDWARE_ERRORS.getIdentifier())
                || category.equals(StatisticCategory.ENCRYPTION_STATUS) && identifier.equals(SecurityStatus.NO_PIN.toString())) {
            return PieWidget.PieColor.RED;
        }

        // A DISCOVERED connection and a KEY_UNSET encryption status get BLUE.
        if (category.equals(StatisticCategory.CONNECTION_STATUS) && identifier.equals(ConnectionStatus.DISCOVERED.toString())
                || category.equals(StatisticCategory.ENCRYPTION_STATUS) && identifier.equals(SecurityStatus.KEY_UNSET.toString())) {
            return PieWidget.PieColor.BLUE;
        }

        // Middle states, such as a LOW battery, AVERAGE sync or RSSI class F, get ORANGE.
        if (category.equals(StatisticCategory.BATTERY_STATUS) && identifier.equals(PowerStatus.LOW.toString())
                || category.equals(StatisticCategory.SYNC_QUALITY) && identifier.equals(LinkQuality.AVERAGE.toString())
                || category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_F.getIdentifier())
                || category.equals(StatisticCategory.ENCRYPTION_STATUS) && identifier.equals(SecurityStatus.UNSUPPORTED.toString())) {
            return PieWidget.PieColor.ORANGE;
        }

        // GREEN2 to GREEN5 grade RSSI classes B through E, and sync quality GOOD shares GREEN2
        // with class B.
        if (category.equals(StatisticCategory.SYNC_QUALITY) && identifier.equals(LinkQuality.GOOD.toString())
                || category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_B.getIdentifier())) {
            return PieWidget.PieColor.GREEN2;
        }

        if (category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_C.getIdentifier())) {
            return PieWidget.PieColor.GREEN3;
        }

        if (category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_D.getIdentifier())) {
            return PieWidget.PieColor.GREEN4;
        }

        if (category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.CLASS_E.getIdentifier())) {
            return PieWidget.PieColor.GREEN5;
        }

        // Unknown states get GRAY; sync quality and label distribution are matched against the
        // literal "UNKNOWN" rather than an enum constant.
        if (category.equals(StatisticCategory.CONNECTION_STATUS) && identifier.equals(ConnectionStatus.UNKNOWN.toString())
                || category.equals(StatisticCategory.BATTERY_STATUS) && identifier.equals(PowerStatus.UNKNOWN.toString())
                || category.equals(StatisticCategory.SYNC_QUALITY) && identifier.equals("UNKNOWN")
                || category.equals(StatisticCategory.RSSI) && identifier.equals(RssiLabelInfo.RSSI.UNKNOWN.getIdentifier())
                || category.equals(StatisticCategory.LQI) && identifier.equals(LqiLabelInfo.LQI.UNKNOWN.getIdentifier())
                || category.equals(StatisticCategory.HARDWARE_ERRORS) && identifier.equals(HardwareErrorsLabelInfo.HardwareErrors.UNKNOWN.getIdentifier())
                || category.equals(StatisticCategory.ENCRYPTION_STATUS) && identifier.equals(SecurityStatus.UNKNOWN.toString())
                || category.equals(StatisticCategory.LABEL_DISTRIBUTION) && identifier.equals("UNKNOWN")) {
            return PieWidget.PieColor.GRAY;
        }

        // Returned for any pair not listed above, e.g. any LABEL_DISTRIBUTION identifier other
        // than "UNKNOWN", or an LQI value other than GOOD, BAD and UNKNOWN; this null is passed to
        // addValue as it is.
        return null;
    }
}
