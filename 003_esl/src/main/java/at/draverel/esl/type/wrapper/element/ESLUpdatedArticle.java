/*
 * Names an updated article by its required article number plus an optional external id; both are
 * XML attributes, and a null externalId is left out.
 */
package at.draverel.esl.type.wrapper.element;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UpdatedArticle")
@XmlRootElement(name = "UpdatedArticle")
public class ESLUpdatedArticle {

    @XmlAttribute(required = true)
    public String articleNumber;

    @XmlAttribute
    public Long externalId;
}
