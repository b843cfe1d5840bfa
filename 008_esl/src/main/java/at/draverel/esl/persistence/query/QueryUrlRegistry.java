/*
 * Collects the relative URL paths used to address resources, import and export levels, index
 * queries, filtered queries and description lookups, as string constants grouped by purpose.
 * Single resource names are one segment, index queries have the form "<name>/index", and filtered
 * queries add a second segment under a shared prefix such as "labelinfo/". Four static builders
 * append a segment computed from an argument with a "/" separator. For example, getDefaultQueryUrl
 * turns a record class's simple name into an index path of the same shape as the hand-written
 * index constants.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.record.Commitable;

public class QueryUrlRegistry {

    public static final String PROBLEM_RESOURCE_URL = "problem";

    public static final String ACCESS_POINT_INFO_RESOURCE_URL = "accesspointinfo";
    public static final String LABEL_RESOURCE_URL = "label";
    public static final String TASK_RESOURCE_URL = "task";
    /**
     * Built from TASK_RESOURCE_URL, so it resolves to "task/preview" and follows any change to the
     * task resource name.
     */
    public static final String TASK_IMAGE_RENDERING_RESOURCE = TASK_RESOURCE_URL + "/preview";
    public static final String LABEL_INFO_RESOURCE_URL = "labelinfo";
    public static final String ACCESS_POINT_RESOURCE_URL = "accesspoint";
    public static final String CONFIGURATION_RESOURCE_URL = "configuration";
    public static final String LICENSE_RESOURCE_URL = "license";
    public static final String TEMPLATE_RESOURCE_URL = "template";
    public static final String UPDATE_STATUS_RESOURCE_URL = "updatestatus";
    public static final String TRANSACTION_RESOURCE_URL = "transaction";
    public static final String MATCHING_RESOURCE_URL = "matching";
    public static final String ARTICLE_RESOURCE_URL = "article";
    public static final String ARTICLE_STORE_RESOURCE_URL = "articlestore";
    public static final String TAG_RESOURCE_URL = "tag";

    /**
     * The level number is the last path segment, so the three export paths and the three import
     * paths differ only in their trailing digit.
     */
    public static final String EXPORT_LEVEL1_URL = "export/level1";
    public static final String EXPORT_LEVEL2_URL = "export/level2";
    public static final String EXPORT_LEVEL3_URL = "export/level3";
    public static final String IMPORT_LEVEL1_URL = "import/level1";
    public static final String IMPORT_LEVEL2_URL = "import/level2";
    public static final String IMPORT_LEVEL3_URL = "import/level3";

    /**
     * Each of these has the same "<lowercase name>/index" shape that getDefaultQueryUrl builds.
     * For example, TEMPLATE_URL equals what it returns for a class whose simple name lowercases to
     * "template".
     */
    public static final String ACCESS_POINT_CONFIGURATION_URL = "accesspointconfiguration/index";
    public static final String ACCESS_POINT_INFO_URL = "accesspointinfo/index";
    public static final String CONFIGURATION_URL = "configuration/index";
    public static final String LABEL_INFO_URL = "labelinfo/index";
    public static final String LICENCE_RECORD_URL = "licencerecord/index";
    public static final String TEMPLATE_URL = "template/index";
    public static final String TRANSACTION_RECORD_URL = "transactionrecord/index";
    public static final String UPDATE_STATUS_URL = "updatestatus/index";
    public static final String MATCHING_RECORD_URL = "matchingrecord/index";
    public static final String ARTICLE_RECORD_URL = "articlerecord/index";

    /**
     * The status and powerstatus prefixes are incomplete on their own.
     * getLabelsWithConnectionStatusUrl and getLabelsWithPowerStatusUrl append the enum value as a
     * further segment.
     */
    public static final String LABEL_DETAILS_URL = "labelinfo/details";
    public static final String LABELS_WITH_CONNECTION_STATUS_URL = "labelinfo/status";
    public static final String LABELS_WITH_POWER_STATUS_URL = "labelinfo/powerstatus";
    public static final String LABELS_WITH_UNSUCCESSFUL_LAST_UPDATE_URL = "labelinfo/unsuccessful";
    public static final String LABELS_WITH_ERRORS_URL = "labelinfo/error";
    public static final String LABELS_WITH_PROBLEMS_URL = "labelinfo/problem";
    public static final String LABELS_WITHOUT_ENCRYPTION_URL = "labelinfo/noencryption";
    public static final String LABELS_NOT_SEEN_FOR_MINUTES_URL = "labelinfo/notseenforminutes";
    public static final String LABELS_WITHOUT_MATCHING_URL = "labelinfo/unmatched";
    public static final String LABELS_WITH_TAG_URL = "labelinfo/tag";
    public static final String ALL_UPDATES_URL = "updatestatus/all";
    public static final String UPDATE_DETAILS_URL = "updatestatus/task";
    public static final String WAITING_UPDATES_URL = "updatestatus/waiting";
    public static final String UNSUCCESSFUL_UPDATES_URL = "updatestatus/unsuccessful";
    public static final String UPDATES_FOR_LABEL_URL = "updatestatus/label";
    public static final String UPDATE_HISTORY_FOR_TASK_URL = "updatestatus/taskhistory";
    public static final String UPDATES_FOR_TRANSACTION_URL = "updatestatus/transaction";
    public static final String UPDATES_FOR_EXTERNAL_ID_URL = "updatestatus/externalid";
    /**
     * Unlike the neighbouring update queries, this path sits under "status/" rather than
     * "updatestatus/".
     */
    public static final String UPDATE_STATUS_FOR_LABEL_URL = "status/label";
    public static final String TRANSACTION_STATUS_URL = "transaction/status";
    public static final String UNFINISHED_TRANSACTIONS_URL = "transactionrecord/unfinished";
    public static final String ACCESSPOINTS_WITH_CHANNEL_CONFLICT_URL = "accesspointinfo/channelconflict";
    public static final String ACCESSPOINTS_WITH_CONNECTION_STATUS_URL = "accesspointinfo/status";
    public static final String ACCESSPOINTS_WITHOUT_CHANNEL_URL = "accesspointinfo/nochannel";
    public static final String CONFIGURATION_WITH_KEY_URL = "configuration/key";
    public static final String INVALID_TEMPLATES_URL = "template/invalid";
    public static final String MATCHING_FOR_LABEL_URL = "matching/label";
    public static final String MATCHINGS_FOR_TEMPLATE_URL = "matching/template";
    public static final String MATCHINGS_FOR_ARTICLE_URL = "matching/article";
    public static final String MATCHINGS_FOR_GTIN_URL = "matching/gtin";
    public static final String MATCHINGS_FOR_UNLICENCED_LABELS_URL = "matching/unlicenced";
    public static final String MATCHINGS_WITH_MISSING_TEMPLATE_URL = "matching/missing/template";
    public static final String MATCHINGS_WITH_MISSING_ARTICLE_URL = "matching/missing/article";
    /**
     * The "code" variants nest one segment below their general description path, and
     * ENUM_DESCRIPTION_URL is the root that getEnumDescriptionUrl extends.
     */
    public static final String UPDATE_ERROR_DESCRIPTION_FOR_ERROR_URL = "description/updateerror/code";
    public static final String UPDATE_ERROR_DESCRIPTION_URL = "description/updateerror";
    public static final String LABEL_ERROR_DESCRIPTION_URL = "description/labelerror";
    public static final String LABEL_ERROR_DESCRIPTION_FOR_ERROR_CODE_URL = "description/labelerror/code";
    public static final String ENUM_DESCRIPTION_URL = "description";
    public static final String LABEL_TYPE_URL = "description/labeltype";
    public static final String ALL_TAGS_URL = "tags";

    public static final String LOGGING_URL = "logging/level";

    /**
     * The extra segment is whatever PowerStatus.toString returns. A null argument throws
     * NullPointerException from that call before any formatting happens.
     */
    public static String getLabelsWithPowerStatusUrl(PowerStatus powerStatus) {
        return String.format("%s/%s", LABELS_WITH_POWER_STATUS_URL, powerStatus.toString());
    }

    /**
     * Same pattern as the power-status builder: the segment is connectionStatus.toString(), and
     * null throws NullPointerException.
     */
    public static String getLabelsWithConnectionStatusUrl(ConnectionStatus connectionStatus) {
        return String.format("%s/%s", LABELS_WITH_CONNECTION_STATUS_URL, connectionStatus.toString());
    }

    /**
     * Uses only the simple name, lowercased, so a type ConnectionStatus yields
     * "description/connectionstatus". Two nested types with the same simple name map to the same
     * URL.
     */
    public static <E> String getEnumDescriptionUrl(Class<E> type) {
        return String.format("%s/%s", ENUM_DESCRIPTION_URL, type.getSimpleName().toLowerCase());
    }

    /**
     * Applies the same lowercase simple-name rule and appends "/index", so a class named Label
     * yields "label/index". AbstractDataset.getDefaultQuery uses this for its query URL.
     */
    public static <T extends Commitable> String getDefaultQueryUrl(Class<T> recordClass) {
        return recordClass.getSimpleName().toLowerCase() + "/index";
    }

}
