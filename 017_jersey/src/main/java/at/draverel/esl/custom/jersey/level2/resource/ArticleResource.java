/*
 * Serves articles over REST under /service/article: lookups by article number or GTIN, update
 * notifications that become task transactions, and three previews of a label template for an
 * article. Each endpoint first checks its required input through JerseyValidationUtils, then calls
 * the injected level 2 interface and maps any failure to a 500 response. The preview endpoints
 * share getTemplateTask. It loads the article, confines the template name to the configured
 * template directory, serializes the article to XML and wraps both in a template task. The three
 * previews differ only in which output of the image factory they return.
 */
package at.draverel.esl.custom.jersey.level2.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.tasks.TemplateTask;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.wrapper.element.ESLArticle;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.element.ESLUpdatedArticle;
import at.draverel.esl.type.wrapper.list.ESLTransactionList;
import at.draverel.esl.type.wrapper.list.ESLUpdatedArticleList;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.xml.ArticleXMLSerializer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.w3c.dom.Document;

@Path("/service/article")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class ArticleResource {

    // Filled through @Context; it answers article queries and creates the update transactions.
    @Context
    private Level2Interface eslInterface;
    @Context
    private UpdateImageFactory updateImageFactory;
    @Context
    private ArticleXMLSerializer articleSerializer;


    @GET
    @Path("{articleNumber}")
    public ESLArticle queryArticleByArticleNumber(@PathParam("articleNumber") String articleNumber) {
        // This check runs outside the try, so whatever it throws is not rewrapped as a 500.
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        try {
            return ESLArticle.fromArticle(eslInterface.queryArticle(ArticleNumber.fromString(articleNumber)));
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("gtin/{gtin}")
    public ESLArticle queryArticleByGtin(@PathParam("gtin") String gtin) {
        JerseyValidationUtils.validateNotEmpty(gtin);
        try {
            return ESLArticle.fromArticle(eslInterface.queryArticle(Gtin.fromString(gtin)));
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    @Path("notify")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLTransactionList notifyArticlesUpdated(ESLUpdatedArticleList updatedArticles) {
        JerseyValidationUtils.validateNotNull(updatedArticles);
        try {
            // One transaction per incoming entry, kept in the order of the request list.
            List<TaskTransaction> transactions = new ArrayList<>(updatedArticles.List.size());
            for (ESLUpdatedArticle updatedArticle : updatedArticles.List) {
                ArticleNumber articleNumber = ArticleNumber.fromString(updatedArticle.articleNumber);
                // A missing external id becomes 0; an entry with article number 42 and no external
                // id calls articleUpdated with 42 and 0.
                long externalId = updatedArticle.externalId != null ? updatedArticle.externalId : 0L;
                // If one entry fails, the whole request ends with a 500 and no list is returned,
                // although articleUpdated has already run for the entries before it.
                transactions.add(eslInterface.articleUpdated(articleNumber, externalId));
            }
            return ESLTransactionList.fromTransactions(transactions);
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @PUT
    @Path("{articleNumber}/notify")
    public ESLTransaction notifyArticleUpdated(@PathParam("articleNumber") String articleNumber,
                                               @QueryParam("externalId") Long externalId) {
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        try {
            // Same default as the list variant: without an externalId query parameter the id
            // passed on is 0.
            return ESLTransaction.fromTransaction(eslInterface.articleUpdated(ArticleNumber.fromString(articleNumber), externalId != null ? externalId : 0L));
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{articleNumber}/preview/source")
    @Produces({ MediaType.APPLICATION_XML })
    public Document getRenderingSourceRecord(@PathParam("articleNumber") String articleNumber,
                                             @QueryParam("label") String labelId,
                                             @QueryParam("template") String template) {
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        // Only the article number and template are required; the label parameter is passed on
        // unchecked.
        JerseyValidationUtils.validateNotEmpty(template);
        try {
            TemplateTask templateTask = getTemplateTask(LabelId.fromString(labelId), ArticleNumber.fromString(articleNumber), template);
            // Returns the record-source stage of the factory for this task; the cast expects its
            // node to be a DOM Document.
            return (Document) updateImageFactory.buildRecordSource(templateTask).getNode();
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{articleNumber}/preview/document")
    @Produces({ MediaType.APPLICATION_XML })
    public Document getRenderingDocument(@PathParam("articleNumber") String articleNumber,
                                         @QueryParam("label") String labelId,
                                         @QueryParam("template") String template) {
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        JerseyValidationUtils.validateNotEmpty(template);
        try {
            TemplateTask templateTask = getTemplateTask(LabelId.fromString(labelId), ArticleNumber.fromString(articleNumber), template);
            // Same task as the source preview, but returns the image-rendering source stage
            // instead of the record source.
            return (Document) updateImageFactory.buildImageRenderingSource(templateTask).getNode();
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{articleNumber}/preview/image")
    @Produces({ "image/png" })
    public Response getRenderingImage(@PathParam("articleNumber") String articleNumber,
                                      @QueryParam("label") String labelId,
                                      @QueryParam("template") String template) {
        JerseyValidationUtils.validateNotEmpty(articleNumber);
        JerseyValidationUtils.validateNotEmpty(template);
        try {
            TemplateTask templateTask = getTemplateTask(LabelId.fromString(labelId), ArticleNumber.fromString(articleNumber), template);
            // Renders the task to an image, which is sent with status 200 as the PNG body.
            BufferedImage image = updateImageFactory.createImageFromTask(templateTask);
            return Response.ok(image).build();
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // The article is queried first, so a failing query ends the call before the template is looked
    // at. The template path is checked before the template source touches it. The task is then
    // built with normal priority, page 0, a zero number and fixed null and false values for the
    // other arguments.
    private TemplateTask getTemplateTask(LabelId label, ArticleNumber articleNumber, String template) throws Exception {
        Article article = eslInterface.queryArticle(articleNumber);
        File workingDirectory = new File(Config.getTemplatePath());
        checkTemplateInsideDirectory(workingDirectory, template);
        Document articleDocument = articleSerializer.toXML(article);
        TemplateSource templateSource = new FileTemplateSource(workingDirectory, template);
        return new TemplateXMLTask(label, TaskPriority.NORMAL, 0L, null, false, templateSource, articleDocument, Page.PAGE_0, false);
    }

    // Resolves the template against the normalized absolute base and rejects it unless the result
    // still lies under the base. With a base of /tpl, "shelf/a.xsl" gives /tpl/shelf/a.xsl and
    // passes. "../other/x" normalizes to /other/x and throws. An absolute name such as /other/x
    // replaces the base on resolve and throws as well.
    private static void checkTemplateInsideDirectory(File directory, String template) {
        java.nio.file.Path base = directory.toPath().toAbsolutePath().normalize();
        java.nio.file.Path resolved = base.resolve(template).normalize();
        // Path.startsWith compares whole name elements, so /tpl2/a does not count as lying inside
        // /tpl.
        if (!resolved.startsWith(base)) {
            throw new IllegalArgumentException("Template not found: " + template);
        }
    }
}
