/*
 * Command-line tool and FixturesImport subclass that sends fixture files to a web service. main
 * parses the options with jopt-simple, fills in defaults for any that are missing, and then either
 * prints help or builds an importer and runs importFixtures on the chosen directory. It exits with
 * 0 on success and 1 on any exception. importFixture, the per-file hook overridden from
 * FixturesImport, posts one file as XML to a path built from its entity name. The response handler
 * then logs the status code and adds a user info line.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.userinfo.UserInfo;

import java.io.File;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

/**
 * Imports test fixtures into the database located at the service.
 */
public class WebserviceFixturesImport extends FixturesImport {

	private static final String DEFAULT_HOSTNAME = "localhost";
	private static final String DEFAULT_PASSWORD = "admin";
	
	static {
		// Runs once when the class loads, so logging is set up before main or its exception
		// handler uses logger.
		ESLLogger.initLogger(false);
	}
	
	/**
	 * Loads all test fixtures from a specified folder.
	 */
	public static void main(String[] argv) {
		
		try
		{
			final ESLSystemDefaults defaultSettings = new ESLSystemDefaults();
			
			OptionParser parser = new OptionParser();
			OptionSpec<File> optionFixturesDirectory =
				parser.accepts("dir", "Fixtures directory").withOptionalArg().ofType(File.class);
			OptionSpec<String> optionHost = 
				parser.accepts("host", "Host").withOptionalArg().ofType(String.class);
			OptionSpec<Integer> optionPort = 
				parser.accepts("port", "Port number").withOptionalArg().ofType(Integer.class);
			OptionSpec<Boolean> optionSSL = 
				parser.accepts("ssl", "Use SSL").withOptionalArg().ofType(Boolean.class);
			OptionSpec<String> optionUsername = 
				parser.accepts("user", "Username").withOptionalArg().ofType(String.class);
			OptionSpec<String> optionPassword = 
				parser.accepts("password", "Password").withOptionalArg().ofType(String.class);
			OptionSpecBuilder builder = parser.accepts("help", "Show this help");
			
			OptionSet options = parser.parse(argv);
			
			File fixturesDirectory = options.has(optionFixturesDirectory) ? options.valueOf(optionFixturesDirectory) : DEFAULT_FIXTURES_DIRECTORY;
			String host = options.has(optionHost) ? options.valueOf(optionHost) : DEFAULT_HOSTNAME;
			// Port and SSL fall back to ESLSystemDefaults, while host, user and password fall back
			// to fixed values.
			int port = options.has(optionPort) ? options.valueOf(optionPort) : defaultSettings.getServicePort();
			boolean ssl = options.has(optionSSL) ? options.valueOf(optionSSL) : defaultSettings.isUseServerSSL();
			String username = options.has(optionUsername) ? options.valueOf(optionUsername) : "admin";
			String password = options.has(optionPassword) ? options.valueOf(optionPassword) : DEFAULT_PASSWORD;
			
			// When help is present, the other options are still parsed, but nothing is imported.
			if ( options.has(builder) ) {
				parser.printHelpOn(System.out);
			}
			else {
				FixturesImport fixturesImport = new WebserviceFixturesImport(host, port, ssl, username, password);
				fixturesImport.importFixtures(fixturesDirectory);
			}
			
			// Exit status 0 also follows printing help.
			System.exit(0);
		}
		catch(Exception exc)
		{
			logger.logExceptionIfDebugEnabled(exc);
			System.out.println("Failed to start fixtures import. See log for details.");
			System.exit(1);			
		}
	}

	private HttpServiceClient httpClient;
	
	/**
	 * Calls the implicit no-argument super constructor, unlike the constructor below that passes
	 * UserInfo; the credentials are set on the client once and serve every request.
	 */
	public WebserviceFixturesImport(String host, int port, boolean useSSL, String username, String password) 
			throws InitializationException {
		httpClient = new HttpServiceClient(host, port, useSSL);
		httpClient.setCredentials(username, password);
	}

	public WebserviceFixturesImport(HttpServiceClient httpClient, UserInfo userInfo) {
		super(userInfo);
		this.httpClient = httpClient;
	}

	@Override
	protected void importFixture(File fixtureFile) throws Exception {
		executeRequest(fixtureFile);
	}
	
	private void executeRequest(final File fixtureFile) throws Exception {

		String entityName = parseEntityName(fixtureFile);
		// Example: an entity name of "shop" gives the relative path /service/shop/store.xml.
		HttpPost request = new HttpPost(String.format("/service/%s/store.xml", entityName));
		request.setEntity(new FileEntity(fixtureFile, ContentType.TEXT_XML));
		
		httpClient.executeRequest(request, new ResponseHandler<Void>() {

				@Override
				public Void handleResponse(HttpResponse response) throws Exception {

					// Runs for any status code, so a non-success response is still logged and
					// reported as imported.
					logger.info("Importing %s fixture returned status code %d", entityName, response.getStatusLine().getStatusCode());
					getUserInfo().addInfo("Imported fixture for entity '%s'", entityName);
					return null;
				}
			});
	}
}
