/*
 * Pairs one HttpResponse with the BasicHttpRequestHandler serving it, so route methods can answer
 * through a single object. Most methods forward to the handler's matching method together with the
 * stored response. The image and entity responses instead set the entity and status directly. The
 * bad-request, not-found and plain message variants all funnel through respondMessage(String,
 * int), each fixing its own text and status.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.w3c.dom.Document;

/** 
 * A instance of this class handles the response of a server-side HTTP request handler.
 * Following respond methods are possible: 
 * 	- Bad Request (400)
 * 	- OK (200)
 * 	- File Not Found (404)
 * 	- Unauthorized (401)
 * 	- Internal Server Error (500)
 * 	- Redirect
 *  - Message
 *  - Document (XML Document - org.w3c.dom.Document)
 *  - Image
 *  - Plain Text
 */
public class WebserviceResponse {
	private BasicHttpRequestHandler requestHandler;
	private HttpResponse response;
	
	public WebserviceResponse(BasicHttpRequestHandler requestHandler, HttpResponse response) {
		this.requestHandler = requestHandler;
		this.response = response;
	}
	
	public void respondMessage(String message, int statusCode) throws SerializeException {
		requestHandler.respondMessage(response, message, statusCode);
	}
	
	public void respondMessage(String message) throws SerializeException {
		// Defaults to status 200, so a plain message reads as success.
		respondMessage(message, HttpStatus.SC_OK);
	}
	
	public void respondBadRequest() throws SerializeException {
		respondMessage("Bad request", HttpStatus.SC_BAD_REQUEST);
	}
	
	public void respondFileNotFound(String message) throws SerializeException {
		respondMessage(message, HttpStatus.SC_NOT_FOUND);
	}
	
	public void respondImage(BufferedImage image) {
		// EntityTemplate calls the producer only when the entity is written out, not here. The
		// content type is always PNG.
		EntityTemplate body = new EntityTemplate(new ImageContentProducer(image));
		
		body.setContentType(HttpContentType.PNG.getValue());
		
		respondEntity(body, HttpStatus.SC_OK);
	}
	
	public void respondFileNotFound() throws SerializeException {
		// Uses the fixed text "File not found" with status 404.
		respondFileNotFound("File not found");
	}
	
	public void respondInternalServerError(Throwable cause) {
		requestHandler.respondInternalServerError(response, cause);
	}
	
	public void respondUnauthorized() {
		requestHandler.respondUnauthorized(response);
	}
	
	public void respondDocument(Document document, boolean gzipEncodingAccepted) throws SerializeException {
		// The content type is always XML. The caller supplies the gzip flag, for example from
		// WebserviceRequest.isGzipEncodingAccepted().
		requestHandler.respondDocument(response, document, HttpContentType.XML, gzipEncodingAccepted);
	}
	
	public void respondContentProducer(ContentProducer contentProducer, HttpContentType contentType, boolean gzipEncodingAccepted) {
		requestHandler.respondContentProducer(response, contentProducer, contentType, gzipEncodingAccepted);
	}
	
	public void respondPlainText(String text) {
		requestHandler.respondPlainText(response, text);
	}
	
	public void redirect(String targetUri) {
		requestHandler.redirect(response, targetUri);
	}
	
	public void respondEntity(HttpEntity entity, int statusCode) {
		// Only the body and status are set and no headers are added. The entity must therefore
		// carry its own content type, as StaticFileHttpRequestHandler.getFile and respondImage set
		// before calling.
		response.setEntity(entity);
		response.setStatusCode(statusCode);
	}
}
