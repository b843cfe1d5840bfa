/*
 * Maps an account row in ESL_USER holding a unique username, name and mail fields, a role, a
 * password hash, and an API access flag and token. The annotations on each getter decide how the
 * field is stored, shown, edited and serialized. For example, the username and password can be set
 * only at creation, and the password is hidden in listings. The username serves as both the
 * identifier and the name required by UserId. getAuthenticationUser packs the username and hash
 * into the toolkit's AuthenticationUser for the authentication layer.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.authentication.QueryUpdatePermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.security.AuthenticationUser;
import at.draverel.toolkit.security.Password;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ESL_USER")
public class User extends KeepDeletedRecord implements UserId {

    /**
     * These are the column names used by the mapping annotations on the getters below.
     */
    public static final String USERNAME = "USERNAME";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String ROLE = "ROLE";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String MAIL_ADDRESS = "MAIL_ADDRESS";
    public static final String PASSWORD_HASH = "PASSWORD_HASH";
    public static final String API_ACCESS = "API_ACCESS";
    public static final String API_TOKEN = "API_TOKEN";

    /**
     * ADMIN has full rights, USER may query and update but not delete, and READONLY may only query.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        // A fresh map is returned on each call, so callers may change it freely. SYSTEM and ADMIN
        // hold the same FullPermissions instance.
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryUpdatePermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    private String username;
    private String firstName;
    private String lastName;
    private String mailAddress;
    private Role role;
    private String passwordHash;
    private Boolean apiAccess = false;
    private String apiToken;

    /**
     * A user created this way starts with the READONLY role and API access off, and the other
     * fields stay null until they are set.
     */
    public User() {
        this.role = Role.READONLY;
    }

    public User(final String username, final String firstName, final String lastName, final String mailAddress,
            final Role role, final String passwordHash) {
        // The role is taken as passed, so a null here would break the non-null ROLE column when
        // the user is saved. API access keeps its default of false.
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.mailAddress = mailAddress;
        this.role = role;
        this.passwordHash = passwordHash;
    }

    public User(final String username, final String firstName, final String lastName, final String mailAddress,
            final Role role, final String passwordHash, final Boolean apiAccess, final String apiToken) {
        // The six-argument constructor is reused, and then the API fields are overwritten. Passing
        // null for apiAccess replaces the false default with null.
        this(username, firstName, lastName, mailAddress, role, passwordHash);
        this.apiAccess = apiAccess;
        this.apiToken = apiToken;
    }

    /**
     * The username is unique in the table and can be edited only on creation, because
     * getIdentifier and getName both return it.
     */
    @Column(name = USERNAME, nullable = false, unique = true)
    @Displayable(name = "User", width = 2, order = 1)
    @Editable(createOnly = true)
    @Serialize
    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    @Column(name = FIRST_NAME, nullable = true)
    @Displayable(name = "First Name", width = 3, order = 2)
    @Editable
    @Serialize
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    @Column(name = LAST_NAME, nullable = true)
    @Displayable(name = "Last Name", width = 4, order = 3)
    @Editable
    @Serialize
    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    @Column(name = MAIL_ADDRESS, nullable = true)
    @Displayable(name = "E-Mail", width = 4, order = 4)
    @Editable
    @Serialize
    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(final String mailAddress) {
        this.mailAddress = mailAddress;
    }

    @Override
    @Column(name = ROLE, nullable = false)
    @Enumerated(EnumType.STRING)
    @Displayable(name = "Role", width = 2, order = 5)
    @Editable
    @Serialize
    public Role getRole() {
        return role;
    }

    public void setRole(final Role role) {
        this.role = role;
    }

    /**
     * The hash is required, editable only on creation, hidden in listings, and handled through the
     * Password user type.
     */
    @Column(name = PASSWORD_HASH, nullable = false)
    @Displayable(name = "Password", width = 1, order = 6, hide = true)
    @UserType(Password.class)
    @Editable(createOnly = true)
    @Serialize
    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(final String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * Whether the user may sign in to the REST API; new users have none until it is granted.
     */
    @Column(name = API_ACCESS, nullable = true)
    @Displayable(name = "API Access", width = 1, order = 7)
    @Editable
    @Serialize
    public Boolean getApiAccess() {
        return apiAccess;
    }

    public void setApiAccess(final Boolean apiAccess) {
        this.apiAccess = apiAccess;
    }

    /**
     * The token the REST API accepts for this user instead of the password.
     */
    @Column(name = API_TOKEN, nullable = true)
    @Serialize
    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(final String apiToken) {
        this.apiToken = apiToken;
    }

    @Transient
    public AuthenticationUser getAuthenticationUser() {
        // A new AuthenticationUser is built on each call from the current username and password
        // hash.
        return new AuthenticationUser(username, passwordHash);
    }

    @Override
    @Transient
    public String getIdentifier() {
        // Both this identifier and getName return the username, so renaming a user changes both.
        return username;
    }

    @Override
    @Transient
    public String getName() {
        return username;
    }

    @Transient
    public boolean isAuthorized() {
        // Returns true for every user, regardless of role or API access.
        return true;
    }

}
