/*
 * Looks up one article, by article number or by GTIN, and returns it as XML. Each GET route
 * converts the URL base name with the key type's fromString, calls the matching queryArticle
 * overload on level2, and answers not found when the result is null. Both routes share one
 * ArticleXMLSerializer. The base route "/service/article" is also declared by
 * UpdateArticleWebserviceRequestHandler, and the two handlers differ by method and sub-route.
 */
package at.draverel.esl.custom.level2.http;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.xml.ArticleXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;

import org.w3c.dom.Document;

@Route(route = "/service/article")
public class QueryArticleWebserviceRequestHandler implements WebserviceRequestHandler {

	static ESLLogger logger = ESLLogger.getLogger(QueryArticleWebserviceRequestHandler.class);

	private final Level2Interface level2;
	private final ArticleXMLSerializer articleSerializer;

	public QueryArticleWebserviceRequestHandler(Level2Interface level2) throws InitializationException {
		this.level2 = level2;
		this.articleSerializer = new ArticleXMLSerializer();
	}

	/**
	 * The key may contain only uppercase letters, digits, underscore and hyphen: "AB-123_X.xml"
	 * matches, while lowercase "ab123.xml" does not.
	 */
	@Route(method = HttpRequestMethod.GET, route = ":key.xml", pattern = "[0-9A-Z_-]+")
	public void getArticle(WebserviceRequest request, WebserviceResponse response) throws Exception {
		ArticleNumber articleNumber = ArticleNumber.fromString(request.getUrlBaseName());
		Article article = level2.queryArticle(articleNumber);
		if (article != null) {
			Document document = articleSerializer.toXML(article);
			response.respondDocument(document, request.isGzipEncodingAccepted());
		} else {
			response.respondFileNotFound();
		}
	}

	/**
	 * The key must be digits only, for example "gtin/4001234567890.xml".
	 */
	@Route(method = HttpRequestMethod.GET, route = "gtin/:key.xml", pattern = "[0-9]+")
	public void getArticleByGtin(WebserviceRequest request, WebserviceResponse response) throws Exception {
		Gtin gtin = Gtin.fromString(request.getUrlBaseName());
		// Article-Query
		Article article = level2.queryArticle(gtin);
		// Returning early keeps a null article away from the serializer.
		if (article == null) {
			response.respondFileNotFound();
			return;
		}
		// Serialize
		Document document = articleSerializer.toXML(article);
		// Response
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

}
