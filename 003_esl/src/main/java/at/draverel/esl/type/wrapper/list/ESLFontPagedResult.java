package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLFont;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper element containing a paged list of {@link ESLFont}s.
 */
@XmlType(name = "FontPagedResult")
@XmlRootElement(name = "FontPagedResult")
public class ESLFontPagedResult extends ESLPagedResult {

    /**
     * List of returned fonts.
     */
    @XmlElement(name = "Font", required = true)
    public List<ESLFont> List;

    /**
     * Creates an example element.
     *
     * @return created example element
     */
    public static ESLFontPagedResult newExample() {
        // Built by the generic helper in ESLPagedResult from this class and one font example; the
        // class argument fixes the returned type.
        return ESLPagedResult.newExample(ESLFontPagedResult.class, ESLFont.newExample());
    }

}
