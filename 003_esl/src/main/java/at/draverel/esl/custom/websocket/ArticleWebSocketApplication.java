/*
 * Grizzly web socket application that accepts upgrades on the /esl path and creates an
 * ArticleWebSocket for each connection. Each text message is parsed as an article number and
 * reported as updated to the level-2 interface. Parse or report failures are logged and the
 * message is dropped. GTIN queries go to the connected sockets in turn, and the first one that
 * answers without throwing supplies the result.
 */
package at.draverel.esl.custom.websocket;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.custom.level2.QueryArticleConnector;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.toolkit.log.ESLLogger;

import org.glassfish.grizzly.http.HttpRequestPacket;
import org.glassfish.grizzly.websockets.DataFrame;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.WebSocket;
import org.glassfish.grizzly.websockets.WebSocketApplication;
import org.glassfish.grizzly.websockets.WebSocketListener;

public class ArticleWebSocketApplication extends WebSocketApplication {

    static ESLLogger logger = ESLLogger.getLogger(ArticleWebSocketApplication.class);

    private final Level2Interface eslInterface;

    public ArticleWebSocketApplication(Level2Interface eslInterface) {
        this.eslInterface = eslInterface;
    }

    @Override
    public WebSocket createSocket(ProtocolHandler handler, HttpRequestPacket request, WebSocketListener... listeners) {
        return new ArticleWebSocket(handler, request, listeners);
    }

    @Override
    public boolean isApplicationRequest(HttpRequestPacket request) {
        logger.info("Websocket request " + request.toString());
        // This compares the request URI exactly, so for example "/esl/" or "/esl?x=1" would not be
        // accepted by this application.
        return "/esl".equals(request.getRequestURI());
    }

    @Override
    public void onMessage(WebSocket webSocket, String data) {
        logger.info("Websocket onMessage " + data);
        try {
            ArticleNumber articleNumber = ArticleNumber.fromString(data);
            this.eslInterface.articleUpdated(articleNumber, 0L);
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    @Override
    public void onClose(WebSocket webSocket, DataFrame frame) {
        logger.info("Closed web socket");
    }

    /**
     * Always returns null. Only the GTIN lookup consults the sockets.
     */
    public Article queryArticle(ArticleNumber articleNumber) {
        return null;
    }

    /**
     * Disconnected sockets are skipped. The first socket that returns without throwing ends the
     * loop. If a socket throws, including a ClassCastException from the cast, the exception is
     * logged and the next socket is tried. The result is null when no socket answers.
     */
    public Article queryArticle(Gtin gtin) {
        for (WebSocket webSocket : getWebSockets()) {
            if (!webSocket.isConnected()) {
                continue;
            }
            try {
                QueryArticleConnector articleSource = (QueryArticleConnector) webSocket;
                return articleSource.queryArticle(gtin);
            } catch (Exception exc) {
                logger.logException(exc);
            }
        }
        return null;
    }
}
