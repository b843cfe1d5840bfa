/*
 * Wraps an HttpResponse together with the BasicHttpRequestHandler that builds replies, offering
 * one call per kind of reply. Messages, errors, documents, content producers, plain text and
 * redirects are passed to the handler with the wrapped response attached. Images, certificates,
 * PEM data and files instead get an entity with its own content type, which respondEntity puts on
 * the response with a status code.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;

public class WebserviceResponse {

	private BasicHttpRequestHandler requestHandler;
	
	private HttpResponse response;

	public WebserviceResponse(BasicHttpRequestHandler requestHandler, HttpResponse response ) {
		this.requestHandler = requestHandler;
		this.response = response;
	}
	
	/**
	 * The handler builds the body from the message; for example respondBadRequest sends "Bad
	 * request" with status 400, and respondFileNotFound() sends "File not found" with 404.
	 */
	public void respondMessage(String message, int statusCode) throws SerializeException {
		requestHandler.respondMessage(response, message, statusCode);
	}
	
	public void respondMessage(String message) throws SerializeException {
		respondMessage(message, HttpStatus.SC_OK);
	}
	
	public void respondBadRequest() throws SerializeException {
		respondMessage("Bad request", HttpStatus.SC_BAD_REQUEST);
	}
	
	public void respondFileNotFound(String message) throws SerializeException {
		respondMessage(message, HttpStatus.SC_NOT_FOUND);
	}
	
	public void respondImage(BufferedImage image) {
		// EntityTemplate calls the content producer only when the entity is written, so the image
		// is encoded during sending, not here.
		EntityTemplate body = new EntityTemplate(new ImageContentProducer(image));
		body.setContentType(HttpContentType.PNG.getValue());
		respondEntity(body, HttpStatus.SC_OK);
	}

	public void respondCSR(String csrPem) throws UnsupportedEncodingException {
		// The PEM string is encoded as UTF-8 and sent with the "application/x-pkcs7-certreqresp"
		// content type and status 200.
		StringEntity body = new StringEntity(csrPem, ContentType.create("application/x-pkcs7-certreqresp", "UTF-8"));
		response.setEntity(body);
		respondEntity(body, HttpStatus.SC_OK);
	}

	public void respondDER(byte[] data) throws UnsupportedEncodingException {
		// The DER bytes go out unchanged, with a certificate content type and no charset.
		ByteArrayEntity body = new ByteArrayEntity(data);
		body.setContentType("application/x-x509-ca-cert");
		response.setEntity(body);
		respondEntity(body, HttpStatus.SC_OK);
	}

	public void respondPEM(String pem) throws UnsupportedEncodingException {
		StringEntity body = new StringEntity(pem, ContentType.create("application/x-pem-file", "UTF-8"));
		response.setEntity(body);
		respondEntity(body, HttpStatus.SC_OK);
	}

	public void respondFile(File file) {
		// Always sent as application/octet-stream whatever the file's extension; FileEntity opens
		// the file only when the body is written, so a missing file fails at that point.
		FileEntity body = new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM);
		response.setEntity(body);
		respondEntity(body, HttpStatus.SC_OK);
	}
	
	public void respondFileNotFound( ) throws SerializeException {
		respondFileNotFound("File not found");
	}

	public void respondInternalServerError(Throwable cause) {
		requestHandler.respondInternalServerError(response, cause);
	}

	public void respondUnauthorized() {
		requestHandler.respondUnauthorized(response);
	}

	/**
	 * The content type is always XML; whether gzip is applied is left to the handler's
	 * respondDocument.
	 */
	public void respondDocument(Document document, boolean gzipEncodingAccepted) throws SerializeException {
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
	
	/**
	 * Sets only body and status; the content type must already be set on the entity, as the
	 * methods above do.
	 */
	public void respondEntity(HttpEntity entity, int statusCode) {
		response.setEntity(entity);
		response.setStatusCode(statusCode);
	}
}
