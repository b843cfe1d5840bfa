package at.draverel.esl.authentication;

import at.draverel.toolkit.authentication.Role;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * What one role may do with the records of a dataset. The record classes map every role to one of
 * the fixed permission sets (NoPermissions, QueryPermissions, ...).
 */
public interface DatasetPermissions {

    /**
     * For datasets that are read only: every signed-in role may query, NONE may do nothing.
     */
    Map<Role, DatasetPermissions> QUERY_PERMISSIONS = Collections.unmodifiableMap(new EnumMap<Role, DatasetPermissions>(Role.class) {
        {
            for (Role role : Role.values()) {
                put(role, role.isAuthorized() ? QueryPermissions.INSTANCE : NoPermissions.INSTANCE);
            }
        }
    });

    boolean hasQueryPermission();

    boolean hasInsertPermission();

    boolean hasUpdatePermission();

    boolean hasDeletePermission();
}
