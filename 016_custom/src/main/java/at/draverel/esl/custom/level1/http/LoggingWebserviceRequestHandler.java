/*
 * Streams a log file as plain text for GET requests under /service/logging whose last path segment
 * ends in ".log".
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;

@Route(route="/service/logging")
public class LoggingWebserviceRequestHandler implements WebserviceRequestHandler {

	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
	
	/**
	 * The pattern ".+\\.log" needs at least one character before ".log", so "app.log" matches but
	 * ".log" alone does not.
	 */
	@Route(method=HttpRequestMethod.GET, route=":key", pattern=".+\\.log")
	public void getLogFile(WebserviceRequest request, WebserviceResponse response) throws Exception {
		
		// FilenameUtils.getName keeps only the last path segment; the resulting relative File is
		// resolved against the process working directory.
		File logFile = new File(FilenameUtils.getName(request.getRequestUri().getPath()));
		
		FileInputStream fileInputStream= new FileInputStream(logFile);
		
		// The entity length is the file size measured now, and the stream is read when the
		// response is written.
		InputStreamEntity body = new InputStreamEntity(fileInputStream, FileUtils.sizeOf(logFile));
		body.setContentType(HttpContentType.PLAIN.getValue());
		
		response.respondEntity(body, HttpStatus.SC_OK);
	}
}
