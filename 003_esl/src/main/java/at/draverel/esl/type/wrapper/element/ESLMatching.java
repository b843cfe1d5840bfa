/*
 * Represents a matching, which ties a label id to an optional article number and a template, as
 * three XML attributes. fromMatching flattens a Matching into strings, and fromMatchingRecord
 * converts its record to a Matching first. toMatching parses the strings back. An empty article
 * number comes back as null, so a round trip can turn "" into a missing value.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLMatchingPagedResult;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Strings;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Matching")
@XmlRootElement(name = "Matching")
public class ESLMatching
{
    @XmlAttribute
    public String label;

    @XmlAttribute
    public String articleNumber;

    @XmlAttribute
    public String template;

    public static ESLMatching wrap(Matching matching) throws MappingException
    {
        return ESLWrapper.wrap(matching, Matching.class, ESLMatching.class);
    }

    public static ESLMatchingPagedResult wrap(QueryResult<Matching> queryResult) throws MappingException
    {
        return ESLWrapper.wrapPaged(queryResult, Matching.class, ESLMatching.class, ESLMatchingPagedResult.class);
    }

    /**
     * The record is turned into a Matching first, so both entry points share one flattening path.
     */
    public static ESLMatching fromMatchingRecord(MatchingRecord matchingRecord)
    {
        return fromMatching(matchingRecord.toMatching());
    }

    public static ESLMatching fromMatching(Matching matching)
    {
        ESLMatching esl = new ESLMatching();
        // The label id must be present, but a null article number is allowed and becomes a null
        // attribute that is left out of the XML.
        esl.label = matching.getLabelId().getLabelIdString();
        esl.articleNumber = matching.getArticleNumber() != null ? matching.getArticleNumber().toString() : null;
        esl.template = matching.getTemplate();
        return esl;
    }

    public static ESLMatching newExample()
    {
        ESLMatching paramRet = new ESLMatching();
        paramRet.label = "B30013B7";
        paramRet.articleNumber = "1234567";
        paramRet.template = "default.xsl";
        return paramRet;
    }

    /**
     * The no-argument constructor below is still needed, because JAXB creates instances through it
     * when unmarshalling.
     */
    public ESLMatching(String label, String articleNumber, String template)
    {
        this.label = label;
        this.articleNumber = articleNumber;
        this.template = template;
    }

    public ESLMatching() { }

    /**
     * Any SerializeException comes from parsing the label or article strings.
     */
    public Matching toMatching() throws SerializeException
    {
        LabelId labelId = LabelId.fromString(label);
        // Both null and "" mean the matching has no article.
        ArticleNumber articleNumberA = Strings.isNullOrEmpty(articleNumber) ? null : ArticleNumber.fromString(articleNumber);
        return new Matching(labelId, articleNumberA, template);
    }
}
