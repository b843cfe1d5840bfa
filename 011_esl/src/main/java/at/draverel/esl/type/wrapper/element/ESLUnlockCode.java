/*
 * Carries an unlock code as a string attribute and converts it into the core UnlockCode type on
 * demand by parsing it as Base58.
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

    public static ESLUnlockCode fromString(String code) {
        return new ESLUnlockCode(code);
    }

    public static ESLUnlockCode newExample() {
        return new ESLUnlockCode("8P7r8MnUqf8t3uLkSuAdzfpv1kFKf2");
    }

    public ESLUnlockCode(String code) {
        this.code = code;
    }

    /**
     * JAXB needs this no-argument constructor to create instances while unmarshalling.
     */
    public ESLUnlockCode() {
    }

    /**
     * Parsing happens here, not at construction, so a malformed code only surfaces as a
     * SerializeException when this is called.
     */
    public UnlockCode toUnlockCode() throws SerializeException {
        return UnlockCode.fromBase58(code);
    }

}
