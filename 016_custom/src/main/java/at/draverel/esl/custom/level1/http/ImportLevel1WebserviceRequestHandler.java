/*
 * Accepts CSV uploads by POST under /service/import and applies them through Level1Interface. The
 * labels endpoint parses the body into label registrations and registers them all in one
 * transaction, replying with the count and the transaction id. The licences endpoint parses
 * licences and adds them one at a time, replying with the count. Replies are plain text.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.csvimport.CsvImport;
import at.draverel.esl.csvimport.LabelRegistrationCsvImport;
import at.draverel.esl.csvimport.LicenceCsvImport;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.type.Licence;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.util.List;

import org.apache.http.HttpEntity;

@Route(route="/service/import")
public class ImportLevel1WebserviceRequestHandler implements WebserviceRequestHandler {

	private final Level1Interface level1;
	
	public ImportLevel1WebserviceRequestHandler(Level1Interface level1) {
		this.level1 = level1;
	}
	
	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}
	
	@Route(method=HttpRequestMethod.POST, route = "labels")
	public void importRegisteredLabels(WebserviceRequest request, WebserviceResponse response) throws Exception {
		
		HttpEntity body = request.getBody();
		CsvImport<LabelRegistration> labelImport = new LabelRegistrationCsvImport();
		// The whole body is parsed before anything is registered, so a parse exception stops the
		// request before registerLabels is called.
		List<LabelRegistration> labelRegistrations = labelImport.importFromStream(body.getContent());
		
		// All parsed registrations go in one call and come back as a single transaction.
		TaskTransaction transaction = level1.registerLabels(labelRegistrations, 0);
		
		// For example, 12 rows registered in transaction 40 give "Imported 12 labels in
		// transaction 40".
		String message = String.format("Imported %d labels in transaction %d",
				labelRegistrations.size(), transaction.getId());
		response.respondPlainText(message);
	}
	
	@Route(method=HttpRequestMethod.POST, route = "accesspoints")
	public void importAccessPointConfiguraion(WebserviceRequest request, WebserviceResponse response)
		throws Exception {
		
		response.respondPlainText("Not implemented yet");
	}
	
	@Route(method=HttpRequestMethod.POST, route = "configuration")
	public void importConfiguration(WebserviceRequest request, WebserviceResponse response)
		throws Exception {
		response.respondPlainText("Not implemented yet");
	}
	
	@Route(method=HttpRequestMethod.POST, route = "licences")
	public void importLicences(WebserviceRequest request, WebserviceResponse response) throws Exception {
		
		HttpEntity body = request.getBody();
		CsvImport<Licence> licenceImport = new LicenceCsvImport();
		List<Licence> licences = licenceImport.importFromStream(body.getContent());
		
		// Each licence is added by its own call; if one call throws, the licences added before it
		// stay added and no reply message is sent.
		for (Licence licence : licences) {
			level1.addLicense(licence);
		}
		
		// Counts the parsed licences, which equals the number added once the loop has finished
		// without an exception.
		String message = String.format("Imported %d licenses", licences.size());
		response.respondPlainText(message);
	}
	
	@Route(method=HttpRequestMethod.POST, route = "tags")
	public void importTags(WebserviceRequest request, WebserviceResponse response) throws Exception {
		response.respondPlainText("Not implemented yet");
	}
}
