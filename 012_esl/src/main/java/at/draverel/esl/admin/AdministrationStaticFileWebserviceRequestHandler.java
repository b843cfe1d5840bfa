/*
 * Answers GET requests under /admin with files from the classpath under "webroot". It rejects any
 * path containing a parent-directory segment, and on the mini appliance it serves files from the
 * admin/mini subtree instead.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.StaticFileHttpRequestHandler;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

@Route(route = "/admin")
public class AdministrationStaticFileWebserviceRequestHandler implements WebserviceRequestHandler {

	private final SystemAttributes systemAttributes;

	public AdministrationStaticFileWebserviceRequestHandler(SystemAttributes systemAttributes) {
		this.systemAttributes = systemAttributes;
	}

	@Route(method = HttpRequestMethod.GET, route = "/admin/.*")
	public void getAdministrationFile(WebserviceRequest request, WebserviceResponse response) throws Exception {
		String requestPath = request.getRequestUri().getPath();
		// Backslashes become slashes and a slash is appended, so the check also catches a trailing
		// "..": "/admin/.." becomes "/admin/../".
		if((requestPath.replace('\\','/') + "/").contains("/../")) {
			response.respondFileNotFound();
			return;
		}
		// Only the leading prefix is rewritten. For example, /admin/index.html becomes
		// /admin/mini/index.html on the mini appliance.
		if(systemAttributes.getDeviceMode() == DeviceMode.CORE_APPLIANCE_MINI && requestPath.startsWith("/admin/")) {
			requestPath = "/admin/mini/" + requestPath.substring("/admin/".length());
		}
		// Resource names are relative to the class loader, so "/admin/index.html" resolves to
		// "webroot/admin/index.html".
		InputStream resourceStream = AdministrationStaticFileWebserviceRequestHandler.class.getClassLoader().getResourceAsStream("webroot" + requestPath);
		InputStreamEntity body = null;
		if(resourceStream != null) {
			// A length of -1 marks the body length as unknown, and the stream is passed to the
			// response entity.
			body = new InputStreamEntity(resourceStream,-1L);
			body.setContentType(StaticFileHttpRequestHandler.getContentType(requestPath).getValue());
		}
		if(body != null) response.respondEntity(body,200);
		else response.respondFileNotFound();
	}

	@Override
	public String getRouteFromPattern(String urlPattern) {
		// URL patterns are used as routes without any change.
		return urlPattern;
	}
}
