/*
 * Streams a raw XSL template file from the configured template directory for GET requests whose
 * key ends in ".xsl". The reply is sent with an XML content type and status 200.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.configuration.Config;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.entity.InputStreamEntity;

@Route(route = "/service/template/source")
public class TemplateSourceWebserviceRequestHandler implements WebserviceRequestHandler {

	public TemplateSourceWebserviceRequestHandler() {

	}

	@Route(method = HttpRequestMethod.GET, route = ":key", pattern = ".+\\.xsl")
	public void getTemplateSource(WebserviceRequest request, WebserviceResponse response) throws Exception {
		// FilenameUtils.getName keeps only the text after the last separator, so a request path
		// ending in foo/bar.xsl resolves to bar.xsl inside the template directory.
		String template = FilenameUtils.getName(request.getRequestUri().getPath());
		File workingDirectory = new File(Config.getTemplatePath());
		FileInputStream fileInputStream = new FileInputStream(new File(workingDirectory, template));
		// A length of -1 marks the content length as unknown, so the body is streamed as it is
		// read. A missing file makes FileInputStream throw FileNotFoundException, which leaves the
		// handler.
		InputStreamEntity body = new InputStreamEntity(fileInputStream, -1);
		body.setContentType(HttpContentType.XML.getValue());
		response.respondEntity(body, 200);
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
}
