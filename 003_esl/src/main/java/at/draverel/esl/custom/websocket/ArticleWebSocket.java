/*
 * Web socket for one client connection that also serves as an article source: a query by article
 * number returns a new Article built only from that number, while a query by GTIN always throws
 * GtinResolveException.
 */
package at.draverel.esl.custom.websocket;

import at.draverel.esl.custom.impl.GtinResolveException;
import at.draverel.esl.custom.level2.QueryArticleConnector;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;

import org.glassfish.grizzly.http.HttpRequestPacket;
import org.glassfish.grizzly.websockets.DefaultWebSocket;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.WebSocketListener;

public class ArticleWebSocket extends DefaultWebSocket implements QueryArticleConnector {

    public ArticleWebSocket(ProtocolHandler protocolHandler, HttpRequestPacket request, WebSocketListener... listeners) {
        super(protocolHandler, request, listeners);
    }

    public Article queryArticle(ArticleNumber articleNumber) {
        return new Article(articleNumber);
    }

    /**
     * Because this always throws, ArticleWebSocketApplication's GTIN lookup logs the exception for
     * each connected socket and then returns null.
     */
    @Override
    public Article queryArticle(Gtin gtin) throws GtinResolveException {
        throw new GtinResolveException(gtin);
    }

}
