/*
 * Names the kinds of access point update, currently only a software update, with a matching SQL
 * condition for queries.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.sql.SqlUtils;


public enum AccessPointUpdateType {


    SOFTWARE_UPDATE("Update access point software");


    private final String description;


    AccessPointUpdateType(String description) {
        this.description = description;
    }


    public String getDescription() {
        return description;
    }


    public static final String SOFTWARE_UPDATE_SQL = SqlUtils.getSqlCondition(SOFTWARE_UPDATE);
}
