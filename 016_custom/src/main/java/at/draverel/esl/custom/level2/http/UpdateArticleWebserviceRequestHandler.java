/*
 * Turns a POSTed article XML into an update request for that article's number. handleModify parses
 * the body with ArticleXMLSerializer and requires exactly one article. It passes only that
 * article's number to level2.articleUpdated and serializes the returned TaskTransaction as XML. If
 * the body parses to zero articles or to more than one, the handler answers bad request and
 * nothing is updated.
 */
package at.draverel.esl.custom.level2.http;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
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
public class UpdateArticleWebserviceRequestHandler implements WebserviceRequestHandler {

	static ESLLogger logger = ESLLogger.getLogger(UpdateArticleWebserviceRequestHandler.class);

	private final Level2Interface level2;
	private final ArticleXMLSerializer articleSerializer;
	private final TransactionXMLSerializer transactionSerializer;

	public UpdateArticleWebserviceRequestHandler(Level2Interface level2) throws InitializationException {
		this.level2 = level2;
		this.articleSerializer = new ArticleXMLSerializer();
		this.transactionSerializer = new TransactionXMLSerializer();
	}

	@Route(method = HttpRequestMethod.POST, route = "update.xml")
	public void handleModify(WebserviceRequest request, WebserviceResponse response) throws Exception {
		logger.info("Received modify request");
		List<Article> articles = articleSerializer.parseXML(request.getBody().getContent());
		// A body holding two articles gives a size of 2, which leads to a bad request, and level2
		// is called for neither article.
		if (articles.size() == 1) {
			// Update
			Article article = articles.get(0);
			// Only the article number is forwarded, and the other parsed fields of the article are
			// not passed to level2.
			ArticleNumber articleNumber = article.getArticleNumber();
			TaskTransaction transaction = level2.articleUpdated(articleNumber, 0);
			Document document = transactionSerializer.toXML(transaction);
			// Response
			response.respondDocument(document, request.isGzipEncodingAccepted());
		} else {
			response.respondBadRequest();
		}
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
