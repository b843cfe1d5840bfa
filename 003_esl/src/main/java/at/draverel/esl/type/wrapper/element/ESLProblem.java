/*
 * Converts a Problem into an XML Problem element, with identifier and severity as attributes and
 * the message as body text. A QueryProblem adds the URL of its query and a short name for the kind
 * of record that query returns.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.problem.QueryProblem;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "Problem")
@XmlRootElement(name = "Problem")
public class ESLProblem
{
    @XmlAttribute(required = true)
    public String Identifier;

    @XmlAttribute(required = true)
    public ProblemSeverity Severity;

    @XmlAttribute
    public String QueryUrl;

    @XmlAttribute
    public String ResultType;

    @XmlValue
    public String Message;

    public static ESLProblem fromProblem(Problem problem)
    {
        ESLProblem problemWrapper = new ESLProblem();
        problemWrapper.Identifier = problem.getIdentifier();
        problemWrapper.Severity = problem.getSeverity();
        problemWrapper.Message = problem.getMessage();

        // Other problems leave QueryUrl and ResultType null, so those attributes are left out.
        if (problem instanceof QueryProblem)
        {
            QueryProblem queryProblem = (QueryProblem) problem;
            problemWrapper.QueryUrl = queryProblem.getQueryUrl();
            problemWrapper.ResultType = getResultType(queryProblem.getRecordClass());
        }

        return problemWrapper;
    }

    public static ESLProblem newExample()
    {
        ESLProblem paramRet =  new ESLProblem();
        paramRet.Identifier = "access-point-offline";
        paramRet.Severity  = ProblemSeverity.ERROR;
        paramRet.QueryUrl = "accesspointinfo/status/offline";
        paramRet.ResultType = "AccessPoint";
        paramRet.Message = "1 offline access point(s)";
        return paramRet;
    }

    /**
     * Classes are compared by identity, so a subclass of a listed record falls through to its own
     * simple name. For example, a record class named Foo yields "Foo".
     */
    private static String getResultType(Class<?> recordClass)
    {
        if (recordClass == AccessPointInfo.class)
        {
            return "AccessPoint";
        }
        if (recordClass == ArticleRecord.class)
        {
            return "Article";
        }
        if (recordClass == MatchingRecord.class)
        {
            return "Matching";
        }
        return recordClass.getSimpleName();
    }
}
