/*
 * Serves GET requests on any path by resolving them against a document root and handing the lookup
 * to an HttpResource. Paths ending in "/" go to the resource's index handling, all others to a
 * single resource stream. getContentType maps a file extension to the content type used by both.
 */
package at.draverel.toolkit.http;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;

public class StaticFileHttpRequestHandler implements WebserviceRequestHandler {

	private final HttpResource indexResource;
	private final String documentRoot;
	
	public StaticFileHttpRequestHandler(String documentRoot, HttpResource indexResource) {
		this.documentRoot = documentRoot;
		this.indexResource = indexResource;
	}
	
	@Route(method = HttpRequestMethod.GET, route = "/.*")
	public void getFile(WebserviceRequest request, WebserviceResponse response) throws Exception {
		// normalize resolves "." and ".." with Unix separators and yields null when ".." climbs
		// above the root, e.g. "/../etc" gives null and a 404.
		String requestPath = FilenameUtils.normalize(request.getRequestUri().getPath(), true);
		if (requestPath == null) {
			response.respondFileNotFound();
		} else if (requestPath.endsWith("/")) {
			indexResource.handleIndexEntity(response, requestPath);
		} else {
			// The root is prefixed only after normalizing, e.g. root "/web" and "/css/a.css" give
			// "/web/css/a.css".
			getFile(documentRoot + requestPath, response);
		}
	}
	
	private void getFile(String localPath, WebserviceResponse response) throws Exception {
		InputStreamEntity body = indexResource.getEntityForResourcePath(localPath);
		if (body != null) {
			response.respondEntity(body,HttpStatus.SC_OK);
		} else {
			response.respondFileNotFound();
		}
	}
	
	public static HttpContentType getContentType(String path) {
		String fileExtension = FilenameUtils.getExtension(path);
		// getExtension yields "" when there is no extension, so "/readme" falls through to
		// HTML_UTF8, as does any unlisted extension; the comparison is case-sensitive, so
		// "logo.PNG" is also typed as HTML.
		if (fileExtension.equals("css")) {
			return HttpContentType.CSS;
		} else if (fileExtension.equals("xsl")) {
			return HttpContentType.XML;
		} else if (fileExtension.equals("xml")) {
			return HttpContentType.XML;
		} else if (fileExtension.equals("png")) {
			return HttpContentType.PNG;
		} else {
			return HttpContentType.HTML_UTF8;
		}
	}
	
	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
}
