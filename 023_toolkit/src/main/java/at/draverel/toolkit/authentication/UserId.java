/*
 * Describes a user identity and supplies two shared constants, a system user and an
 * unauthenticated user.
 */
package at.draverel.toolkit.authentication;

public interface UserId
{

    UserId SYSTEM = new SystemUser();
    UserId NONE = new NoneUser();

    Long getId();

    String getUsername();

    Role getRole();

    boolean isAuthorized();

    /**
     * Has role SYSTEM, is always authorized, is named "system" and has no numeric id; its private
     * constructor means only code within UserId can create one.
     */
    class SystemUser implements UserId
    {

        private static final String USERNAME = "system";

        private SystemUser()
        {
        }

        @Override
        public Long getId()
        {
            return null;
        }

        @Override
        public String getUsername()
        {
            return USERNAME;
        }

        @Override
        public Role getRole()
        {
            return Role.SYSTEM;
        }

        @Override
        public boolean isAuthorized()
        {
            return true;
        }
    }

    /**
     * Has role NONE, is never authorized and has no numeric id; both authenticators here return
     * this constant when a login fails.
     */
    class NoneUser implements UserId
    {

        private static final String USERNAME = "";

        private NoneUser()
        {
        }

        @Override
        public Long getId()
        {
            return null;
        }

        @Override
        public String getUsername()
        {
            return USERNAME;
        }

        @Override
        public Role getRole()
        {
            return Role.NONE;
        }

        @Override
        public boolean isAuthorized()
        {
            return false;
        }
    }
}
