/*
 * Carries a user account as XML, with every field written as an attribute. fromUser copies a
 * persistence User into this form, and toUser rebuilds a User from the attributes. The wrap
 * methods delegate the same mapping to ESLWrapper, either for a single user or for a paged query
 * result.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLUserPagedResult;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.xml.SerializeException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "User")
@XmlRootElement(name = "User")
public class ESLUser {

    @XmlAttribute
    public String username;

    @XmlAttribute
    public String firstName;

    @XmlAttribute
    public String lastName;

    @XmlAttribute
    public String mailAddress;

    @XmlAttribute
    public Role role;

    @XmlAttribute
    public String passwordHash;

    @XmlAttribute
    public Boolean apiAccess;

    @XmlAttribute
    public String apiToken;

    /**
     * Generic mapping through ESLWrapper; failures are reported as MappingException.
     */
    public static ESLUser wrap(User user) throws MappingException {
        return ESLWrapper.wrap(user, User.class, ESLUser.class);
    }

    public static ESLUserPagedResult wrap(QueryResult<User> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, User.class, ESLUser.class, ESLUserPagedResult.class);
    }

    public static ESLUser fromUser(User user) {
        ESLUser eslUser = new ESLUser();
        eslUser.username = user.getUsername();
        eslUser.firstName = user.getFirstName();
        eslUser.lastName = user.getLastName();
        eslUser.apiAccess = user.getApiAccess();
        eslUser.apiToken = user.getApiToken();
        eslUser.mailAddress = user.getMailAddress();
        eslUser.passwordHash = user.getPasswordHash();
        eslUser.role = user.getRole();
        return eslUser;
    }

    /**
     * Only the username is set, so the other attributes are null and left out of the serialized
     * example.
     */
    public static ESLUser newExample() {
        ESLUser user = new ESLUser();
        user.username = "admin";
        return user;
    }

    /**
     * Arguments follow the User constructor's order; any attribute missing from the input is
     * passed on as null.
     */
    public User toUser() throws SerializeException {
        return new User(username, firstName, lastName, mailAddress, role, passwordHash, apiAccess, apiToken);
    }

}
