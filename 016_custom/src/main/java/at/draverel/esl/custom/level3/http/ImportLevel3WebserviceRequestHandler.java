/*
 * Accepts a POSTed article CSV body, parses it with ArticleCsvImport and stores each parsed
 * article through the level-3 interface, then answers with a plain-text count.
 */
package at.draverel.esl.custom.level3.http;

import at.draverel.esl.csvimport.ArticleCsvImport;
import at.draverel.esl.csvimport.CsvImport;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.type.Article;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.util.List;

import org.apache.http.HttpEntity;

@Route(route = "/service/import")
public class ImportLevel3WebserviceRequestHandler implements WebserviceRequestHandler {

    private final Level3Interface level3;

    public ImportLevel3WebserviceRequestHandler(Level3Interface level3) {
        this.level3 = level3;
    }

    @Route(method = HttpRequestMethod.POST, route = "articles")
    public void importArticles(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        // The raw cast lets an ArticleCsvImport be held as a CsvImport<Article>, so
        // importFromStream yields a List<Article>.
        CsvImport<Article> articleImport = (CsvImport) new ArticleCsvImport();
        List<Article> articles = articleImport.importFromStream(body.getContent());
        for (Article article : articles) {
            // Articles are stored one at a time in list order, with 0 as the second argument as in
            // store.xml; an exception ends the loop and no count is sent.
            level3.storeArticle(article, 0);
        }
        // Three parsed rows give "Imported 3 articles"; an empty file still answers, with 0.
        String message = String.format("Imported %d articles", articles.size());
        response.respondPlainText(message);
    }

    @Override
    public String getRouteFromPattern(String route) {
        return route;
    }

}
