package at.draverel.toolkit.sql;

import org.apache.commons.lang.StringUtils;

public class SqlUtils {

    /**
     * Builds a parenthesised list of quoted values, e.g. ("a", "O'Brien") gives ('a', 'O''Brien').
     */
    public static String getSqlCondition(Object... objects) {
        // Single quotes inside values are doubled so they cannot end the SQL string literal
        Object[] escaped = objects;
        if (objects != null) {
            escaped = new Object[objects.length];
            for (int i = 0; i < objects.length; i++) {
                escaped[i] = objects[i] == null ? null : StringUtils.replace(objects[i].toString(), "'", "''");
            }
        }
        // A null element is joined as an empty string, so it appears as ''.
        return String.format("('%s')", StringUtils.join(escaped, "', '"));
    }

}
