/*
 * Holds users as repeated User elements, both for output and for input. toUsers converts each
 * element back into a persistence User, and newExample shows two entries that carry only
 * usernames.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.persistence.record.User;
import at.draverel.esl.type.wrapper.element.ESLUser;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "UserList")
@XmlRootElement(name = "UserList")
public class ESLUserList {

    @XmlElement(name = "User", required = true)
    public List<ESLUser> List;

    public static ESLUserList newExample() {
        ESLUserList userList = new ESLUserList();
        userList.List = new ArrayList<ESLUser>();
        ESLUser user1 = new ESLUser();
        user1.username = "admin";
        userList.List.add(user1);
        ESLUser user2 = new ESLUser();
        user2.username = "esl";
        userList.List.add(user2);
        return userList;
    }

    /**
     * Expects List to be set. If any element fails in toUser, the SerializeException stops the
     * conversion and no partial list is returned.
     */
    public List<User> toUsers() throws SerializeException {
        List<User> users = new ArrayList<User>(this.List.size());
        for (ESLUser user : List) {
            users.add(user.toUser());
        }
        return users;
    }

}
