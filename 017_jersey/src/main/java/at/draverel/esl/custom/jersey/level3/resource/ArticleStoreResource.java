/*
 * Exposes the article store over REST under /service/articlestore: a paged listing, storing one
 * article, and reading or deleting one article by its number. Each handler checks its input first,
 * then calls one of the injected interfaces, converting between the XML/JSON wrapper types and the
 * internal article types. Any failure from the backend is turned into an exception built with
 * status 500 and thrown, so a client gets an error status instead of a partial body.
 */
package at.draverel.esl.custom.jersey.level3.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.jersey.level3.ArticleUtils;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLArticle;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.list.ESLArticlePagedResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/articlestore")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class ArticleStoreResource {

    // Injected by the JAX-RS runtime through @Context and used only by the single-article lookup.
    @Context
    private Level2Interface level2Interface;

    // Also injected through @Context; it serves the listing, storing and deleting handlers.
    @Context
    private Level3Interface level3Interface;

    @GET
    public ESLArticlePagedResult getArticles(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
        // Runs before any query is built, so the page value is checked before it reaches the
        // backend; recordsPerPage gets no check of its own here.
        JerseyValidationUtils.validatePage(page);
        try {
            DatasetQuery<ArticleRecord, Void> query = level3Interface.getQuery("articlerecord/index");
            // Both the requested and the configured records-per-page values go to newQuery; page
            // and recordsPerPage are null when their query parameters are absent.
            QueryResult<ArticleRecord> queryResult = level3Interface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            // The result records are converted to articles first, then wrapped for XML or JSON
            // output.
            return ESLArticle.wrap(ArticleUtils.toArticles(queryResult));
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public ESLTransaction storeArticle(ESLArticle article) {
        // Guards the request body before article.toArticle() dereferences it.
        JerseyValidationUtils.validateNotNull(article);
        try {
            // The transaction returned by storeArticle is converted to its wire form and becomes
            // the response body.
            return ESLTransaction.fromTransaction(level3Interface.storeArticle(article.toArticle(), 0L));
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{articleNumber}")
    public ESLArticle queryArticleByArticleNumber(@PathParam("articleNumber") String articleNumber) {
        // The path segment is checked before ArticleNumber.fromString parses it.
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        try {
            // Any exception here, whether from parsing the number or from the lookup, becomes a
            // 500 rather than a client-error status.
            return ESLArticle.fromArticle(level2Interface.queryArticle(ArticleNumber.fromString(articleNumber)));
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @DELETE
    @Path("{articleNumber}")
    public void deleteArticle(@PathParam("articleNumber") String articleNumber) {
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        try {
            // With a void return, a successful delete answers 204 No Content with no body.
            level3Interface.deleteArticle(ArticleNumber.fromString(articleNumber));
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

}
