/*
 * Grants or denies a request by its HTTP method, using a per-role table that the constructor
 * builds and that cannot be changed afterwards.
 */
package at.draverel.esl.jersey.security;

import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.http.HttpRequestMethod;

import com.google.common.collect.Lists;
import com.sun.jersey.spi.container.ContainerRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MethodBasedRoleAuthorization implements RoleAuthorization
{
    private final Map<Role, Collection<HttpRequestMethod>> authMap;

    public MethodBasedRoleAuthorization()
    {
        Map<Role, Collection<HttpRequestMethod>> map = new HashMap<>();
        // ADMIN, SYSTEM and USER may use every method, READONLY only GET and HEAD, and NONE no
        // method at all.
        map.put( Role.ADMIN,    Lists.newArrayList(HttpRequestMethod.values()) );
        map.put( Role.NONE,     new ArrayList<HttpRequestMethod>() );
        map.put( Role.SYSTEM,   Lists.newArrayList(HttpRequestMethod.values()) );
        map.put( Role.USER,     Lists.newArrayList(HttpRequestMethod.values()) );
        map.put( Role.READONLY, Lists.newArrayList(HttpRequestMethod.GET, HttpRequestMethod.HEAD) );

        authMap = Collections.unmodifiableMap(map);
    }

    @Override
    public boolean isRoleAuthorized( final Role role, final ContainerRequest request )
    {
        Collection<HttpRequestMethod> collection = authMap.get(role);
        HttpRequestMethod method;
        try
        {
            // The method name is upper-cased before lookup, so "get" maps to GET; a name that is
            // not in HttpRequestMethod makes valueOf throw, and the request is denied.
            method = HttpRequestMethod.valueOf( request.getMethod().toUpperCase() );
        }
        catch ( IllegalArgumentException e )
        {
            return false;
        }

        return collection.contains(method);
    }
}
