/*
 * Returns the image held for an update task, identified by a UUID in the URL. The two GET routes
 * differ only in the convert flag that respondImage passes to level1.getImageForTask: "image"
 * sends true and "rawimage" sends false. When the lookup returns null, the handler answers not
 * found and names the task id.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.util.UUID;

@Route(route = "/service")
public class UpdateImageWebserviceRequestHandler implements WebserviceRequestHandler {
		
	static ESLLogger logger = ESLLogger.getLogger(UpdateImageWebserviceRequestHandler.class);
	private final Level1Interface level1;

	public UpdateImageWebserviceRequestHandler(Level1Interface level1) {
		this.level1 = level1;
	}

	/**
	 * The pattern admits only lowercase hex digits in the 8-4-4-4-12 layout, so an id written in
	 * uppercase does not match this route.
	 */
	@Route(method = HttpRequestMethod.GET, route = "updatestatus/image/:key.png", pattern = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")
	public void getImage(WebserviceRequest request, WebserviceResponse response) throws Exception {
		respondImage(request, response, true);
	}

	@Route(method = HttpRequestMethod.GET, route = "updatestatus/rawimage/:key.png", pattern = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")
	public void getRawImage(WebserviceRequest request, WebserviceResponse response) throws Exception {
		respondImage(request, response, false);
	}

	private void respondImage(WebserviceRequest request, WebserviceResponse response, boolean convert)
			throws SerializeException, DatasetException {
		// The key has already matched the UUID pattern, so a value such as
		// 123e4567-e89b-12d3-a456-426614174000 parses directly here.
		UUID taskId = UUID.fromString(request.getUrlBaseName());
		BufferedImage image = level1.getImageForTask(taskId, convert);
		if (image != null) {
			response.respondImage(image);
		} else {
			// For example, the message reads "Task 123e4567-e89b-12d3-a456-426614174000 not
			// found".
			response.respondFileNotFound(String.format("Task %s not found", taskId));
		}
	}

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
}
