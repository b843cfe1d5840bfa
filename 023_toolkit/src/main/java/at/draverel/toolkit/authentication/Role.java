/*
 * Lists roles with fixed access levels, from 0 for SYSTEM to 100 for NONE; every role except NONE
 * counts as authorized.
 */
package at.draverel.toolkit.authentication;

public enum Role
{

    SYSTEM(0), ADMIN(10), USER(50), READONLY(90), NONE(100);

    private final int accessLevel;

    Role(int accessLevel)
    {
        this.accessLevel = accessLevel;
    }

    public boolean isAuthorized()
    {
        return this != NONE;
    }

    public int getAccessLevel()
    {
        return accessLevel;
    }

    public boolean isSystem()
    {
        return this == SYSTEM;
    }

    public boolean isAdmin()
    {
        return this == ADMIN;
    }
}
