/*
 * Adapts a toolkit ResponseHandler to Apache HttpClient's ResponseHandler and turns error statuses
 * into ClientProtocolException before the wrapped handler runs. A 401 carries an
 * UnauthorizedException as its cause. A 405 carries the response body text, and a 500 carries the
 * exception parsed from the XML body when parsing succeeds. Any other non-200 code carries the
 * status and reason phrase. Only a 200 reaches the wrapped handler, and the finally block consumes
 * any entity on every exit.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class ResponseHandlerWrapper<T> implements org.apache.http.client.ResponseHandler<T> {

    static ESLLogger logger = ESLLogger.getLogger(ResponseHandlerWrapper.class);

    private final at.draverel.toolkit.http.ResponseHandler<T> responseHandler;
    private final ExceptionXMLSerializer exceptionSerializer;

    public ResponseHandlerWrapper(at.draverel.toolkit.http.ResponseHandler<T> responseHandler)
        throws InitializationException{
        this.responseHandler = responseHandler;
        this.exceptionSerializer = new ExceptionXMLSerializer();
    }

    @Override
    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        try {
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 401) { // Unauthorized
                throw new ClientProtocolException(new UnauthorizedException());
            }

            if (statusCode == 405) {// Method not allowed
                // Reading the body as UTF-8 here consumes the entity before the finally block
                // does.
                String message = EntityUtils.toString(response.getEntity(), "UTF-8");
                throw new ClientProtocolException(String.format("Request not allowed: %s", message));
            }

            if (statusCode == 500) { // Internal Server Error
                Throwable innerException = null;
                // A parse failure is only logged at debug level, so the caller gets the generic
                // message below instead of the parse error.
                try {
                    innerException = exceptionSerializer.parseXML(response.getEntity().getContent());
                }
                catch (Exception e) {
                    logger.debug(e.getMessage());
                    logger.logExceptionIfDebugEnabled(e);
                }
                if (innerException != null) {
                    throw new ClientProtocolException(innerException);
                }

                throw new ClientProtocolException("Request failed because of an internal server error (server exception not available)");
            }

            // Other 2xx codes such as 204 also land here. For example, a 404 with reason phrase
            // "Not Found" gives "Request failed with status 404: Not Found".
            if (statusCode != 200) {
                throw new ClientProtocolException(String.format("Request failed with status %d: %s", statusCode, response.getStatusLine().getReasonPhrase()));
            }

            // An IOException passes through unchanged; any other exception from the wrapped
            // handler, runtime ones included, becomes the cause of a ClientProtocolException.
            try {
                return responseHandler.handleResponse(response);
            } catch (IOException ex) {
                throw ex;
            } catch (Exception ex) {
                logger.logExceptionIfDebugEnabled(ex);
                throw new ClientProtocolException(ex);
            }
        } finally {
            // This runs after the wrapped handler returns, so that handler must read whatever it
            // needs from the entity inside handleResponse.
            if(response != null && response.getEntity() != null)
                EntityUtils.consume(response.getEntity());
        }

    }
}
