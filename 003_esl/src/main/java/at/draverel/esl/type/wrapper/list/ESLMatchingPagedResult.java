/*
 * Wraps one page of matchings as the XML type MatchingPagedResult, with the entries written as
 * Matching elements and the paging fields inherited from ESLPagedResult.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLMatching;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MatchingPagedResult")
@XmlRootElement(name = "MatchingPagedResult")
public class ESLMatchingPagedResult extends ESLPagedResult {

    @XmlElement(name = "Matching", required = true)
    public List<ESLMatching> List;

    /**
     * Passes this subclass and one sample matching to the shared example builder.
     */
    public static ESLMatchingPagedResult newExample() {
        return ESLPagedResult.newExample(ESLMatchingPagedResult.class, ESLMatching.newExample());
    }
}
