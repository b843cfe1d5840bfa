/*
 * Computes label statistics in memory rather than reading stored records. reload fetches every
 * LabelInfo through the label info dataset's default query, creates one LabelStatistics bucket per
 * category value, and then passes each label to each bucket. The buckets must be created before
 * any label is processed. The bucket list is a field shared by all methods, and queryAll and
 * getRecordCount rebuild it on every call, so their results follow the current label infos.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.labelstatistics.AccessPointDistributionLabelInfo;
import at.draverel.esl.labelstatistics.BatteryStatusLabelInfo;
import at.draverel.esl.labelstatistics.ConnectionStatusLabelInfo;
import at.draverel.esl.labelstatistics.EncryptionStatusLabelInfo;
import at.draverel.esl.labelstatistics.HardwareErrorsLabelInfo;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.labelstatistics.LqiLabelInfo;
import at.draverel.esl.labelstatistics.RssiLabelInfo;
import at.draverel.esl.labelstatistics.StatisticCategory;
import at.draverel.esl.labelstatistics.SyncQualityLabelInfo;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabelStatisticsDataset extends AbstractDataset<LabelStatistics> {

    /**
     * Source of the LabelInfo records that every reload counts.
     */
    private final LabelInfoDataset labelInfoDataset;

    /**
     * Buckets from the latest reload. The list is cleared and refilled in place, so a list
     * returned earlier changes when reload runs again.
     */
    private final List<LabelStatistics> labelStatisticsList = new ArrayList<>();

    public LabelStatisticsDataset(Map<Role, DatasetPermissions> datasetPermissions, LabelInfoDataset labelInfoDataset) throws InitializationException {
        super(LabelStatistics.class, datasetPermissions);
        this.labelInfoDataset = labelInfoDataset;
    }

    @Override
    public LabelStatistics queryById(long id, Transaction<?> transaction) throws DatasetException {
        return null;
    }

    @Override
    public List<LabelStatistics> queryAll(Transaction<?> transaction) throws DatasetException {
        return getLabelStatisticsList();
    }

    /**
     * Counts buckets, not labels. The result is 32 fixed buckets plus one per distinct access
     * point. For example, labels on access points 1, 1 and 2 give 32 + 2 = 34.
     */
    public int getRecordCount(Transaction<?> transaction) throws DatasetException {
        return getLabelStatisticsList().size();
    }

    @Override
    public void store(Collection<LabelStatistics> records, UserId user, Transaction<?> transaction) throws DatasetException {

    }

    @Override
    public void delete(Collection<LabelStatistics> records, UserId user, Transaction<?> transaction) throws DatasetException {

    }

    /**
     * Clearing first keeps buckets from an earlier reload from being counted twice. The unpaged
     * restriction loads all label infos in one result. The whole rebuild finishes before this
     * method returns, so the returned Abortable has nothing to stop.
     */
    @Override
    public Abortable reload(Transaction<?> transaction) throws DatasetException {
        labelStatisticsList.clear();

        DatasetQuery<LabelInfo, Void> defaultQuery = labelInfoDataset.getDefaultQuery();
        Collection<LabelInfo> labelInfos = defaultQuery.getResult(QueryRestriction.newUnpagedQuery(), transaction).getRecords();

        addLabelInfoCategory(labelInfos);
        processLabelInfos(labelInfos);

        return Abortable.DO_NOTHING;
    }

    public void close() {

    }

    @Override
    public boolean hasDefaultQuery() {
        return false;
    }

    /**
     * Reloads with NoTransaction on every call. The transaction passed to queryAll or
     * getRecordCount is therefore not used, and each call pays for a full query and recount.
     */
    private List<LabelStatistics> getLabelStatisticsList() throws DatasetException {
        reload(NoTransaction.get());
        return labelStatisticsList;
    }

    /**
     * Creates the buckets before any label is processed, and each bucket receives the total label
     * count. The fixed categories give 4 + 4 + 5 + 8 + 3 + 3 + 5 = 32 buckets, and the access
     * point buckets follow.
     */
    private void addLabelInfoCategory(Collection<LabelInfo> labelInfos) {
        int totalLabels = labelInfos.size();

        labelStatisticsList.add(new ConnectionStatusLabelInfo(StatisticCategory.CONNECTION_STATUS, ConnectionStatus.ONLINE, totalLabels));
        labelStatisticsList.add(new ConnectionStatusLabelInfo(StatisticCategory.CONNECTION_STATUS, ConnectionStatus.DISCOVERED, totalLabels));
        labelStatisticsList.add(new ConnectionStatusLabelInfo(StatisticCategory.CONNECTION_STATUS, ConnectionStatus.UNKNOWN, totalLabels));
        labelStatisticsList.add(new ConnectionStatusLabelInfo(StatisticCategory.CONNECTION_STATUS, ConnectionStatus.OFFLINE, totalLabels));

        labelStatisticsList.add(new BatteryStatusLabelInfo(StatisticCategory.BATTERY_STATUS, PowerStatus.GOOD, totalLabels));
        labelStatisticsList.add(new BatteryStatusLabelInfo(StatisticCategory.BATTERY_STATUS, PowerStatus.LOW, totalLabels));
        labelStatisticsList.add(new BatteryStatusLabelInfo(StatisticCategory.BATTERY_STATUS, PowerStatus.BAD, totalLabels));
        labelStatisticsList.add(new BatteryStatusLabelInfo(StatisticCategory.BATTERY_STATUS, PowerStatus.UNKNOWN, totalLabels));

        labelStatisticsList.add(new SyncQualityLabelInfo(StatisticCategory.SYNC_QUALITY, LinkQuality.PERFECT, totalLabels));
        labelStatisticsList.add(new SyncQualityLabelInfo(StatisticCategory.SYNC_QUALITY, LinkQuality.GOOD, totalLabels));
        labelStatisticsList.add(new SyncQualityLabelInfo(StatisticCategory.SYNC_QUALITY, LinkQuality.AVERAGE, totalLabels));
        labelStatisticsList.add(new SyncQualityLabelInfo(StatisticCategory.SYNC_QUALITY, LinkQuality.BAD, totalLabels));
        labelStatisticsList.add(new SyncQualityLabelInfo(StatisticCategory.SYNC_QUALITY, null, totalLabels));

        // RSSI bands step by whole numbers from -70 and above down to -93 and below, so
        // neighbouring bands never share an endpoint value. The last RSSI bucket is created with
        // null instead of a range.
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(-70, Integer.MAX_VALUE), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(-75, -71), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(-80, -76), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(-85, -81), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(-90, -86), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(-92, -91), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, new Range(Integer.MIN_VALUE, -93), totalLabels));
        labelStatisticsList.add(new RssiLabelInfo(StatisticCategory.RSSI, null, totalLabels));

        // The first LQI range's upper bound is 64 - 1 = 63 and the second range starts at 64. A
        // third bucket is created with null.
        labelStatisticsList.add(new LqiLabelInfo(StatisticCategory.LQI, new Range(Integer.MIN_VALUE, 64 - 1), totalLabels));
        labelStatisticsList.add(new LqiLabelInfo(StatisticCategory.LQI, new Range(64, Integer.MAX_VALUE), totalLabels));
        labelStatisticsList.add(new LqiLabelInfo(StatisticCategory.LQI, null, totalLabels));

        labelStatisticsList.add(new HardwareErrorsLabelInfo(StatisticCategory.HARDWARE_ERRORS,
                HardwareErrorsLabelInfo.HardwareErrors.HAS_NO_HARDWARE_ERRORS, totalLabels));
        labelStatisticsList.add(new HardwareErrorsLabelInfo(StatisticCategory.HARDWARE_ERRORS,
                HardwareErrorsLabelInfo.HardwareErrors.HAS_HARDWARE_ERRORS, totalLabels));
        labelStatisticsList.add(new HardwareErrorsLabelInfo(StatisticCategory.HARDWARE_ERRORS,
                HardwareErrorsLabelInfo.HardwareErrors.UNKNOWN, totalLabels));

        labelStatisticsList.add(new EncryptionStatusLabelInfo(StatisticCategory.ENCRYPTION_STATUS, SecurityStatus.AES128, totalLabels));
        labelStatisticsList.add(new EncryptionStatusLabelInfo(StatisticCategory.ENCRYPTION_STATUS, SecurityStatus.KEY_UNSET, totalLabels));
        labelStatisticsList.add(new EncryptionStatusLabelInfo(StatisticCategory.ENCRYPTION_STATUS, SecurityStatus.NO_PIN, totalLabels));
        labelStatisticsList.add(new EncryptionStatusLabelInfo(StatisticCategory.ENCRYPTION_STATUS, SecurityStatus.UNSUPPORTED, totalLabels));
        labelStatisticsList.add(new EncryptionStatusLabelInfo(StatisticCategory.ENCRYPTION_STATUS, SecurityStatus.UNKNOWN, totalLabels));

        //Access point distribution
        Set<Integer> accessPointIds = new HashSet<>();
        // Access point buckets depend on the data. The set keeps each id once, so labels on access
        // points 7, 7 and 9 produce two buckets. HashSet iteration order decides where those
        // buckets appear in the list.
        for (LabelInfo labelInfo : labelInfos) {
            accessPointIds.add(labelInfo.getAccessPointId());
        }
        for (Integer accessPointId : accessPointIds) {
            labelStatisticsList.add(new AccessPointDistributionLabelInfo(StatisticCategory.LABEL_DISTRIBUTION, accessPointId, totalLabels));
        }
    }

    /**
     * Every bucket sees every label, so the work is the number of labels times the number of
     * buckets. What process does with a label is up to each bucket's class.
     */
    private void processLabelInfos(Collection<LabelInfo> labelInfos) {
        for (LabelInfo labelInfo : labelInfos) {
            for (LabelStatistics info : labelStatisticsList) {
                info.process(labelInfo);
            }
        }
    }
}
