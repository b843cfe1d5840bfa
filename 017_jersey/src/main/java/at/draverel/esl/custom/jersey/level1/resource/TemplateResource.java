/*
 * Serves paged template lists under /service/template as XML or JSON. Each handler looks up a
 * named dataset query from the injected Level1Interface and runs it with a page restriction built
 * from the request parameters. It then wraps the resulting records in an ESLTemplatePagedResult.
 * The two endpoints differ only in the query name they look up.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.Template;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLTemplate;
import at.draverel.esl.type.wrapper.list.ESLTemplatePagedResult;
import at.draverel.toolkit.xml.SerializeException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

@Path("/service/template")
@Produces({"application/xml", "application/json"})
public class TemplateResource {

    // Jersey injects this through @Context, so it is null when the class is built directly outside
    // Jersey.
    @Context
    private Level1Interface eslInterface;

    @GET
    public ESLTemplatePagedResult getTemplates(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        // The "template/index" query name must match a query known to the interface; the second
        // type argument is Void.
        DatasetQuery<Template, Void> query = this.eslInterface.getQuery("template/index");
        // page and recordsPerPage are Integer, so an absent query parameter reaches newQuery as
        // null, with the configured records-per-page value passed alongside.
        QueryResult<Template> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
        // Dataset, serialization and mapping failures are not caught here; they propagate out of
        // the resource method.
        return ESLTemplate.wrap(queryResult);
    }

    @GET
    @Path("invalid")
    public ESLTemplatePagedResult getInvalidTemplates(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        // Same flow as getTemplates, but served at /service/template/invalid using the
        // "template/invalid" query.
        DatasetQuery<Template, Void> query = this.eslInterface.getQuery("template/invalid");
        QueryResult<Template> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLTemplate.wrap(queryResult);
    }
}
