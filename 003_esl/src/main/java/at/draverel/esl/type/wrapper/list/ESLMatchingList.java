/*
 * Carries article-to-label matchings as the XML type MatchingList and converts them into core
 * Matching objects. Each ESLMatching ties an article number to a label and a template name, and
 * both conversion methods map the entries one by one through toMatching, keeping list order.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.Matching;
import at.draverel.esl.type.wrapper.element.ESLMatching;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MatchingList")
@XmlRootElement(name = "MatchingList")
public class ESLMatchingList {

    @XmlElement(name = "Matching", required = true)
    public List<ESLMatching> List;


    /**
     * Two sample matchings with different articles, labels and template files show that each entry
     * names its own template.
     */
    public static ESLMatchingList newExample() {
        final ESLMatchingList example = new ESLMatchingList();
        example.List = new ArrayList<ESLMatching>();

        ESLMatching matching = new ESLMatching();
        matching.articleNumber = "1234567";
        matching.label = "B300002A";
        matching.template = "default.xsl";
        example.List.add(matching);

        matching = new ESLMatching();
        matching.articleNumber = "1000000";
        matching.label = "B3001101";
        matching.template = "fruitsandvegetables.xsl";
        example.List.add(matching);
        return example;
    }

    /**
     * Produces the same result as toMatchings: a presized list with one Matching per entry, where
     * a SerializeException from any entry aborts the whole conversion.
     */
    public List<Matching> toLabelIds() throws SerializeException {
        final List<Matching> list = new ArrayList<>(List.size());
        for (ESLMatching label : List) {
            list.add(label.toMatching());
        }
        return list;
    }


    public List<Matching> toMatchings() throws SerializeException {
        final List<Matching> list = new ArrayList<>(List.size());
        for (ESLMatching matching : List) {
            list.add(matching.toMatching());
        }
        return list;
    }

}
