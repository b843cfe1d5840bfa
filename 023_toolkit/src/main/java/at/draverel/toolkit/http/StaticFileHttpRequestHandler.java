package at.draverel.toolkit.http;

import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;

/** 
 * This HTTP request handler should be used, when static files have to be delivered.
 * This is for example a image like a PNG.
 */
public class StaticFileHttpRequestHandler implements WebserviceRequestHandler {
	private final String directoryIndex;
	private final String documentRoot;
	
	public StaticFileHttpRequestHandler(String directoryIndex, String documentRoot) {
		this.directoryIndex = directoryIndex;
		this.documentRoot = documentRoot;
	}

	/** 
	 * Delivers a static file.
	 * The file can be returned directly.
	 */
	@Route(method = HttpRequestMethod.GET, route = "/.*")
	public void getFile(WebserviceRequest request, WebserviceResponse response) throws Exception {
		// With unixSeparator true, normalize resolves "." and ".." segments. It returns null when
		// ".." climbs above the root, and that is answered with 404.
		String requestPath = FilenameUtils.normalize(request.getRequestUri().getPath(), true);
		
		if(requestPath == null) {
			response.respondFileNotFound();
			return;
		}
		
		// Paths ending in a slash get the directory index appended, e.g. root "/web", path
		// "/docs/" and index "index.html" give "/web/docs/index.html".
		String localPath = documentRoot + (requestPath.endsWith("/") ? requestPath + directoryIndex : requestPath);
		// The file is loaded from the classpath, not from the filesystem.
		InputStream ressourceStream = StaticFileHttpRequestHandler.class.getResourceAsStream(localPath);
		
		if(ressourceStream != null) {
			// A length of -1 means unknown length.
			InputStreamEntity body = new InputStreamEntity(ressourceStream, -1);
			
			body.setContentType(getContentType(localPath).getValue());
			
			response.respondEntity(body, HttpStatus.SC_OK);
		}
		else {
			response.respondFileNotFound();
		}
	}

	/** 
	 * Returns the content type by the requested file.
	 * This is used to return the correct content type to the client.
	 */
	private HttpContentType getContentType(String path) {
		String fileExtension = FilenameUtils.getExtension(path);
		
		// Matching is case sensitive. Unknown or missing extensions fall back to HTML_UTF8, and
		// xsl is served as XML.
		if(fileExtension.equals("css"))
			return HttpContentType.CSS;
		else if(fileExtension.equals("xsl"))
			return HttpContentType.XML;
		else if(fileExtension.equals("xml"))
			return HttpContentType.XML;
		else if(fileExtension.equals("png"))
			return HttpContentType.PNG;
		else
			return HttpContentType.HTML_UTF8;
	}

	@Override
	public String getRouteFromPattern(String route) {
		// Routes are returned unchanged because this handler takes no URI parameters.
		return route;
	}
}
