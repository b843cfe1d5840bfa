/*
 * Names the database tables as constants for the entity mapping annotations, plus naming
 * conventions for indexes and foreign-key columns.
 */
package at.draverel.esl.persistence.record;

/**
 * This interface defines all database table names.
 */
public interface Tables
{
    String ARTICLE = "ESL_ARTICLE";
    String CUSTOM_FIELDS = "ESL_CUSTOM_FIELDS";
    String ARTICLE_GTIN = "ESL_ARTICLE_GTIN";
    String CONFIGURATION = "ESL_CONFIGURATION";
    String ACCESS_POINT_CONFIGURATION = "ESL_AP_CONFIGURATION";
    String LICENCE = "ESL_LICENCE";
    String MATCHING = "ESL_MATCHING";
    String UPDATE_STATUS = "ESL_UPDATE_HISTORY";
    String TASK = "ESL_TASK";
    String USER = "ESL_USER";
    String REGISTERED_LABEL = "ESL_REGISTERED_LABEL";
    String LABEL_TAG = "ESL_LABEL_TAG";
    String UPDATE_IMAGE = "ESL_UPDATE_IMAGE";
    String TRANSACTION = "ESL_TRANSACTION";
    String LABEL_PAGE_CONTENT = "ESL_LABEL_PAGE_CONTENT";

    String INDEX_PREFIX = "IDX_";

    /**
     * A foreign-key column is the target table's name plus this suffix, so ESL_TRANSACTION gives
     * ESL_TRANSACTION_ID.
     */
    String FK_POSTFIX = "_ID";
}
