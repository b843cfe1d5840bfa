/*
 * Maps access point models to their text identifiers, with lookup from that text and a pipe-joined
 * list of all identifiers for usage messages.
 */
package at.draverel.esl.core.accesspoint;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

public enum AccessPointModel {
    ACCESSPOINT_2010("accesspoint-2010"),
    ACCESSPOINT_2018("standalone-board"),
    CISCO_ACCESSPOINT_2018("cisco-addon-board");

    private final String model;

    private AccessPointModel(String model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return model;
    }

    /**
     * Matches the identifier text exactly and case-sensitively, not the constant name:
     * "standalone-board" gives ACCESSPOINT_2018, and unknown or null input gives null.
     */
    public static AccessPointModel getFrom(String strMode) {
        AccessPointModel model = null;

        for (AccessPointModel apm : AccessPointModel.values()) {
            if (apm.model.equals(strMode)) {
                model = apm;
            }
        }

        return model;
    }

    public static String[] arrayValues() {
        LinkedList<String> values = new LinkedList<>();

        for (AccessPointModel apm : AccessPointModel.values()) {
            values.add(apm.model);
        }

        return values.toArray(new String[0]);
    }

    /**
     * Yields "accesspoint-2010|standalone-board|cisco-addon-board".
     */
    public static String getUsageString() {
        return StringUtils.join(arrayValues(), "|");
    }
}
