/*
 * Handles POSTed article XML for two endpoints: store.xml stores a single article and answers with
 * the resulting transaction as XML, and delete.xml deletes every listed article by number. Both
 * endpoints parse the body with the same ArticleXMLSerializer held in a field. Only store.xml uses
 * the transaction serializer.
 */
package at.draverel.esl.custom.level3.http;

import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.xml.ArticleXMLSerializer;
import at.draverel.esl.xml.TransactionXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

import org.w3c.dom.Document;

@Route(route = "/service/article")
public class StoreArticleWebserviceRequestHandler implements WebserviceRequestHandler {

    static ESLLogger logger = ESLLogger.getLogger(StoreArticleWebserviceRequestHandler.class);
    private final Level3Interface level3;
    private final ArticleXMLSerializer articleSerializer;
    private final TransactionXMLSerializer transactionSerializer;

    /**
     * Both serializers are built once here and reused for every request; if either constructor
     * throws InitializationException, the handler itself cannot be created.
     */
    public StoreArticleWebserviceRequestHandler(Level3Interface level3) throws InitializationException {
        this.level3 = level3;
        articleSerializer = new ArticleXMLSerializer();
        transactionSerializer = new TransactionXMLSerializer();
    }

    @Route(method = HttpRequestMethod.POST, route = "store.xml")
    public void storeArticle(WebserviceRequest request, WebserviceResponse response) throws Exception {
        List<Article> articles = articleSerializer.parseXML(request.getBody().getContent());
        // Exactly one article is accepted: a body with no articles, or with two or more, gets a
        // bad request and nothing is stored.
        if (articles.size() == 1) {
            Article article = articles.get(0);
            // Passes 0 as the second argument, as the CSV import does; the returned transaction is
            // what the client gets back as XML.
            TaskTransaction transaction = level3.storeArticle(article, 0);
            Document document = transactionSerializer.toXML(transaction);
            response.respondDocument(document, request.isGzipEncodingAccepted());
        } else {
            response.respondBadRequest();
        }
    }
    
    /**
     * Deletes every article in the XML body by its article number and answers with their count.
     */
    @Route(method = HttpRequestMethod.POST, route = "delete.xml")
    public void deleteArticle(WebserviceRequest request, WebserviceResponse response) throws Exception {
        List<Article> articles = articleSerializer.parseXML(request.getBody().getContent());
        // A body without articles gives a bad request, like store.xml.
        if (!articles.isEmpty()) {
            for (Article article : articles) {
                // Only the article number of each parsed article is used; a number listed twice is
                // deleted twice and counted twice in the message.
                level3.deleteArticle(article.getArticleNumber());
            }
            response.respondMessage(String.format("Deleted %d articles", articles.size()));
        } else {
            response.respondBadRequest();
        }
    }


    /**
     * Returns the route unchanged, so both endpoint routes are matched as annotated.
     */
    @Override
    public String getRouteFromPattern(String route) {
        return route;
    }

}
