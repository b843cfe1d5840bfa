/*
 * Previews template rendering over POST under /service/rendering/preview. Every endpoint parses
 * the request body as task order XML and insists that it holds exactly one template task. It
 * passes that task to the shared UpdateImageFactory and returns the record source document, the
 * image rendering source document, or the finished PNG image. The factory is built once with a
 * default record source logger, a config-based environment source and the label tags lookup passed
 * in.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelTagsLookup;
import at.draverel.esl.server.ConfigEnvironmentSource;
import at.draverel.esl.tasks.DefaultRecordSourceLogger;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateTask;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.xml.TaskXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

@Route(route="/service/rendering/preview")
public class ImageRenderingWebserviceRequestHandler implements WebserviceRequestHandler {

	private final TaskXMLSerializer taskSerializer;
	private final UpdateImageFactory updateImageFactory;
	
	/**
	 * The label tags lookup is the only outside dependency and goes straight into the factory.
	 */
	public ImageRenderingWebserviceRequestHandler(LabelTagsLookup labelTagsLookup) throws InitializationException {
		
		this.taskSerializer = new TaskXMLSerializer();
		this.updateImageFactory = new UpdateImageFactory(
				new DefaultRecordSourceLogger(),
				new ConfigEnvironmentSource(),
				labelTagsLookup
		);
	}
	
	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
	
	@Route(method=HttpRequestMethod.POST, route="source.xml")
	public void buildDocumentSourceForTemplateTask(WebserviceRequest request, WebserviceResponse response) throws Exception {
		
		TemplateTask templateTask = parseTemplateTaskFromRequest(request);
		
		// getNode is cast to Document; this endpoint returns the record source XML that the
		// factory builds for the task.
		Document document = (Document) updateImageFactory.buildRecordSource(templateTask).getNode();
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.POST, route="image.xml")
	public void transformTemplateTask(WebserviceRequest request, WebserviceResponse response) throws Exception {
		
		TemplateTask templateTask = parseTemplateTaskFromRequest(request);
		
		// Returns the rendering source document that the factory builds from the task, instead of
		// a rendered image.
		Document document = (Document) updateImageFactory.buildImageRenderingSource(templateTask).getNode();
		response.respondDocument(document, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.POST, route="image.png")
	public void renderTemplateTask(WebserviceRequest request, WebserviceResponse response)
			throws Exception {
		
		TemplateTask templateTask = parseTemplateTaskFromRequest(request);
		
		// The task is rendered into an in-memory BufferedImage, which respondImage writes out.
		BufferedImage image = updateImageFactory.createImageFromTask(templateTask);

		response.respondImage(image);
	}
	
	private TemplateTask parseTemplateTaskFromRequest(WebserviceRequest request)
			throws IllegalStateException, IllegalArgumentException, IOException, SerializeException {
		
		InputStream inputStream = request.getBody().getContent();
		// Template references in the posted XML are resolved against the configured template path
		// during parsing.
		File templateDirectory = new File(Config.getTemplatePath());
		TaskOrder taskOrder = taskSerializer.parseXMLFromStream(inputStream, templateDirectory);
		
		// An order with zero or several tasks is rejected; for example, an order of two template
		// tasks fails here even if both are valid.
		if (taskOrder.getSize() != 1) {
			throw new IllegalArgumentException("Request is only valid for a single template task");
		}
		
		Task task = taskOrder.getTasks().get(0);
		// A single task of another Task subtype is rejected with the same message.
		if (!(task instanceof TemplateTask)) {
			throw new IllegalArgumentException("Request is only valid for a single template task");
		}
		return (TemplateTask) task;
	}
}
