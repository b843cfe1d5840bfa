/*
 * Wraps a template as a Template element carrying only its name. fromTemplate copies the name, and
 * wrap passes a query result to ESLWrapper to build a paged list.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.Template;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLTemplatePagedResult;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Template")
@XmlRootElement(name = "Template")
public class ESLTemplate
{
    @XmlAttribute
    public String name;

    public static ESLTemplatePagedResult wrap(QueryResult<Template> queryResult) throws MappingException
    {
        return ESLWrapper.wrapPaged(queryResult, Template.class, ESLTemplate.class, ESLTemplatePagedResult.class);
    }

    public static ESLTemplate fromTemplate(Template template)
    {
        ESLTemplate paramRet = new ESLTemplate();
        paramRet.name = template.getName();
        return paramRet;
    }

    public static ESLTemplate newExample()
    {
        ESLTemplate paramRet = new ESLTemplate();
        paramRet.name = "default.xsl";
        return paramRet;
    }
}
