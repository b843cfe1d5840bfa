/*
 * Loads index pages and files as classpath resources and wraps each stream in an entity of unknown
 * length. handleIndexEntity builds the index path from the document root, the normalized directory
 * path and the index file name. getEntityForResourcePath takes a full path and returns null when
 * no resource exists there.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.xml.SerializeException;

import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;

public class StaticFileHttpResource implements HttpResource {

	private final String directoryIndex;
	private final String documentRoot;


	public StaticFileHttpResource(String directoryIndex, String documentRoot) {
		this.directoryIndex = directoryIndex;
		this.documentRoot = documentRoot;
	}
	
	@Override
	public void handleIndexEntity(WebserviceResponse response, String requestPath) throws SerializeException {
		String normalizedRequestPath = FilenameUtils.normalize(requestPath, true);
		if (normalizedRequestPath == null) {
			response.respondFileNotFound();
			return;
		}
		// With root "/web", path "/docs/" and index "index.html" this gives
		// "/web/docs/index.html", so the request path is expected to end in "/".
		String path = (documentRoot + normalizedRequestPath) + directoryIndex;
		// A path starting with "/" is resolved from the classpath root; otherwise it is relative
		// to this class's package.
		InputStream resourceStream = StaticFileHttpResource.class.getResourceAsStream(path);
		// A length of -1 marks the content length as unknown.
		InputStreamEntity entity = resourceStream != null ? new InputStreamEntity(resourceStream, -1) : null;
		if (entity != null) {
			entity.setContentType(getIndexContentType().getValue());
			response.respondEntity(entity, HttpStatus.SC_OK);
		} else {
			response.respondFileNotFound();
		}
	}

	@Override
	public HttpContentType getIndexContentType() {
		return StaticFileHttpRequestHandler.getContentType(directoryIndex);
	}

	@Override
	public InputStreamEntity getEntityForResourcePath(String localPath) {
		InputStream resourceStream = StaticFileHttpResource.class.getResourceAsStream(localPath);
		if (resourceStream != null) {
			InputStreamEntity body = new InputStreamEntity(resourceStream, -1);
			// The content type follows the extension of localPath.
			body.setContentType(StaticFileHttpRequestHandler.getContentType(localPath).getValue());
			return body;
		}
		return null;
	}

}
