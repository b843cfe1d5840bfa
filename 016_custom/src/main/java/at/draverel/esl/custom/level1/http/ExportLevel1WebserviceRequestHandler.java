/*
 * Exports stored data as plain-text UTF-8 CSV under /service/export: registered labels with their
 * tags, access point configurations, configuration entries, licences and tag names. Each endpoint
 * reads its records, either directly from Level1Interface or by running a named dataset query
 * unpaged. It adds one CSV record per item to a CsvBuilder and hands the builder to the response
 * as its content producer, gzip-compressed when the client accepts it. Because the queries are
 * unpaged, each query-based export holds all records of its kind in one response.
 */
package at.draverel.esl.custom.level1.http;

import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.type.Tag;
import at.draverel.toolkit.file.CsvBuilder;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

@Route(route="/service/export")
public class ExportLevel1WebserviceRequestHandler implements WebserviceRequestHandler {

	private final Level1Interface level1;
	
	public ExportLevel1WebserviceRequestHandler(Level1Interface level1) {
		this.level1 = level1;
	}
	
	@Override
	public String getRouteFromPattern(String route) {
		return route;
	}

	@Route(method=HttpRequestMethod.GET, route="labels.csv")
	public void exportRegisteredLabels(WebserviceRequest request, WebserviceResponse response) throws DatasetException, SerializeException {
		Collection<LabelRegistration> labelRegistrations = level1.getRegisteredLabels();
		
		CsvBuilder csvBuilder = new CsvBuilder();
        
		// One row per registration with two columns, the label id string then its tags string; no
		// header row is written here.
		for (LabelRegistration labelRegistration : labelRegistrations) {
        	
			String labelId = labelRegistration.getLabelId().getLabelIdString();
			String tags = labelRegistration.getTagsString();
			
			csvBuilder.addRecord(labelId, tags);
        }
		
		// The builder itself is the content producer, so the response writes the CSV from it with
		// the plain UTF-8 content type.
		response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.GET, route="accesspoints.csv")
	public void exportAccessPointConfiguraion(WebserviceRequest request, WebserviceResponse response) throws DatasetException {
		
		// The string names a stored query, and getQuery returns it typed to
		// AccessPointConfiguration records.
		DatasetQuery<AccessPointConfiguration, Void> query = level1.getQuery("accesspointconfiguration/index");
		// newUnpagedQuery applies no paging, so every matching record comes back in this single
		// QueryResult.
		QueryResult<AccessPointConfiguration> queryResult = level1.executeQuery(query, QueryRestriction.newUnpagedQuery());
		
		CsvBuilder csvBuilder = new CsvBuilder();
		
		for (AccessPointConfiguration configuration : queryResult.getRecords()) {
			
			// Column order is fixed: id, address, port, ssl, host name, subnet mask, gateway, dns,
			// channel id. A null port, ssl or channel becomes an empty string so the row still has
			// nine columns; for example, a record with no port and no channel yields "" in the
			// third and ninth positions.
			String[] recordValues = {
					Integer.toString(configuration.getAccessPointId()),
					configuration.getAddress(),
					(configuration.getPort() != null ? Integer.toString(configuration.getPort()) : ""),
					(configuration.getSsl() != null ? Boolean.toString(configuration.getSsl()) : ""),
					configuration.getHostName(),
					configuration.getSubnetMask(),
					configuration.getGateway(),
					configuration.getDns(),
					(configuration.getChannel() != null ? Integer.toString(configuration.getChannel().getChannelId()) : "")
			};
			
			csvBuilder.addRecord(recordValues);
		}
		
		response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.GET, route="configuration.csv")
	public void exportConfiguration(WebserviceRequest request, WebserviceResponse response) throws DatasetException {
		DatasetQuery<Configuration, Void> query = level1.getQuery("configuration/index");
		QueryResult<Configuration> queryResult = level1.executeQuery(query, QueryRestriction.newUnpagedQuery());
		CsvBuilder csvBuilder = new CsvBuilder();
		
		// Only the entries returned by Configuration.filterModified are written, each as a key and
		// value row.
		for (Configuration entry : Configuration.filterModified(queryResult.getRecords())) {
			csvBuilder.addRecord(entry.getKey(), entry.getValue());
		}
		
		response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.GET, route="licences.csv")
	public void exportLicences(WebserviceRequest request, WebserviceResponse response) throws DatasetException {
		DatasetQuery<LicenceRecord, Void> query = level1.getQuery("licencerecord/index");
		QueryResult<LicenceRecord> queryResult = level1.executeQuery(query, QueryRestriction.newUnpagedQuery());
		
		CsvBuilder csvBuilder = new CsvBuilder();
		
		for (LicenceRecord licence : queryResult.getRecords()) {
			// The comment column comes first. Whitespace is stripped from the licence key, so a
			// key stored as "AB CD" is exported as "ABCD".
			csvBuilder.addRecord(licence.getComment(), StringUtils.deleteWhitespace(licence.getLicenceKey()));
		}
		
		response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
	}
	
	@Route(method=HttpRequestMethod.GET, route="tags.csv")
	public void exportTags(WebserviceRequest request, WebserviceResponse response) throws DatasetException {
		DatasetQuery<Tag, Void> query = level1.getQuery("tags");
		QueryResult<Tag> queryResult = level1.executeQuery(query, QueryRestriction.newUnpagedQuery());
		
		CsvBuilder csvBuilder = new CsvBuilder();
		
		// Only each tag's name is written, giving one single-column row per tag.
		for (Tag tag : queryResult.getRecords()) {
			csvBuilder.addRecord(tag.getName());
		}
		
		response.respondContentProducer(csvBuilder, HttpContentType.PLAIN_UTF8, request.isGzipEncodingAccepted());
	}
}
