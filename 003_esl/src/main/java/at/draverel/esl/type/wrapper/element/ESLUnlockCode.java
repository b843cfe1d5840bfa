/*
 * Holds an unlock code as text in an XML attribute and turns it into the core UnlockCode by
 * parsing that text as Base58.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.security.UnlockCode;
import at.draverel.toolkit.xml.SerializeException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UnlockCode")
@XmlRootElement(name = "UnlockCode")
public class ESLUnlockCode {

    @XmlAttribute(required = true)
    public String code;


    public static ESLUnlockCode fromString(final String code) {
        return new ESLUnlockCode(code);
    }

    public static ESLUnlockCode newExample() {
        return new ESLUnlockCode("1112h2n2NbNaVsfz2m4Zn8RHnA9");
    }

    public ESLUnlockCode(String code) {
        this.code = code;
    }

    /**
     * The no-argument constructor lets JAXB create an instance before it fills in code during
     * unmarshalling.
     */
    public ESLUnlockCode() {
    }

    /**
     * Parsing errors propagate as the SerializeException that fromBase58 declares.
     */
    public UnlockCode toUnlockCode() throws SerializeException {
        return UnlockCode.fromBase58(code);
    }
}
