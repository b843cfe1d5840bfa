/*
 * Paged result whose users are written as repeated User elements. newExample fills it through
 * ESLPagedResult.newExample with the single example user.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLUser;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "UserPagedResult")
@XmlRootElement(name = "UserPagedResult")
public class ESLUserPagedResult extends ESLPagedResult {

    @XmlElement(name = "User", required = true)
    public List<ESLUser> List;

    public static ESLUserPagedResult newExample() {
        return ESLPagedResult.newExample(ESLUserPagedResult.class, ESLUser.newExample());
    }

}
