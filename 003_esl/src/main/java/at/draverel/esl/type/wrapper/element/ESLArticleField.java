/*
 * Holds one article value as XML: the key as an attribute, the value as the element text. The
 * no-argument constructor lets JAXB create instances when reading.
 */
package at.draverel.esl.type.wrapper.element;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "ArticleField")
@XmlRootElement(name = "ArticleField")
public class ESLArticleField {

    @XmlAttribute
    public String key;
    @XmlValue
    public String value;

    public ESLArticleField() {
    }

    public ESLArticleField(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
