/*
 * Command-line tool that uploads fixture XML files to a running web service over HTTP. main reads
 * the options and falls back to defaults for any that are missing. It then builds an importer
 * around an HttpServiceClient and calls importFixtures on the directory. Each file that reaches
 * importFixture is posted to a store endpoint named after its entity. The credentials are set once
 * on the client and reused for every request.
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
import org.apache.http.entity.FileEntity;

public class WebserviceFixturesImport extends FixturesImport {
	
	private static final String DEFAULT_HOSTNAME = "localhost";
	private static final String DEFAULT_PASSWORD = "admin";

	static {
		// This runs when the class loads, so logging is ready before main parses any option or
		// logs a failure.
		ESLLogger.initLogger(false);
	}

	
	public static void main(String[] arguments) {
		try {
			final ESLSystemDefaults defaults = new ESLSystemDefaults();
			
			final OptionParser parser = new OptionParser();
			final OptionSpec<File> optionFixturesDirectory = parser.accepts("dir", "Fixtures directory").withOptionalArg().ofType(File.class);
			final OptionSpec<String> optionHost = parser.accepts("host", "Host").withOptionalArg().ofType(String.class);
			final OptionSpec<Integer> optionPort = parser.accepts("port", "Port number").withOptionalArg().ofType(Integer.class);
			final OptionSpec<Boolean> optionSSL = parser.accepts("ssl", "Use SSL").withOptionalArg().ofType(Boolean.class);
			final OptionSpec<String> optionUsername = parser.accepts("user", "Username").withOptionalArg().ofType(String.class);
			final OptionSpec<String> optionPassword = parser.accepts("password", "Password").withOptionalArg().ofType(String.class);
			final OptionSpecBuilder builder = parser.accepts("help", "Show this help");
			final OptionSet options = parser.parse(arguments);

			// Every option is optional. When one is absent, the directory, host, username and
			// password take fixed defaults, while port and SSL come from ESLSystemDefaults.
			final File fixturesDirectory = options.has(optionFixturesDirectory) ? options.valueOf(optionFixturesDirectory) : DEFAULT_FIXTURES_DIRECTORY;			
			final String host = options.has(optionHost) ? options.valueOf(optionHost) : DEFAULT_HOSTNAME;
			final int port = options.has(optionPort) ? options.valueOf(optionPort) : defaults.getServicePort();
			final boolean ssl = options.has(optionSSL) ? options.valueOf(optionSSL) : defaults.getUseSSL();
			final String username = options.has(optionUsername) ? options.valueOf(optionUsername) : "admin";
			final String password = options.has(optionPassword) ? options.valueOf(optionPassword) : DEFAULT_PASSWORD;

			// With --help, only the usage is printed and nothing is imported, yet the process
			// still exits with 0.
			if (options.has(builder)) {
				// print help
				parser.printHelpOn(System.out);
			} else {
				final FixturesImport fixturesImport = new WebserviceFixturesImport(host, port, ssl, username, password);
				fixturesImport.importFixtures(fixturesDirectory);
			}
			
			System.exit(0);
		} catch (Exception exc) {
			// Any failure, from option parsing through a failed request, ends up here: the
			// exception goes to logExceptionIfDebugEnabled, the console gets a short notice, and
			// the exit code is 1.
			logger.logExceptionIfDebugEnabled(exc);
			System.out.println("Failed to start fixtures import. See log for details.");
			System.exit(1);
		}
	}

	
	
	
	private HttpServiceClient httpClient;

	
	
	public WebserviceFixturesImport(String host, int port, boolean useSSL, String username, String password) throws InitializationException {
		// The credentials are stored on the client here, so every later request is sent with them.
		httpClient = new HttpServiceClient(host, port, useSSL);
		httpClient.setCredentials(username, password);
	}
	
	public WebserviceFixturesImport(final HttpServiceClient httpClient, UserInfo userInfo) {
		super(userInfo);
		this.httpClient = httpClient;
	}
	
	
	
	@Override
	protected void importFixture(File fixtureFile) throws Exception {
		executeRequest(fixtureFile);
	}

	
	
	private void executeRequest(final File fixtureFile) throws Exception {
		// The URL depends on the entity name derived from the file: a file parsed to entity
		// "label" is posted to /service/label/store.xml, with the whole file as a text/xml body.
		final String entityName = parseEntityName(fixtureFile);

		HttpPost request = new HttpPost(String.format("/service/%s/store.xml", entityName));
		request.setEntity(new FileEntity(fixtureFile, "text/xml"));
		
		httpClient.executeRequest(request, new ResponseHandler<Void>() {
			@Override
			public Void handleResponse(HttpResponse response) throws Exception {
				// Only status 200 reaches this handler: the client's response wrapper turns every
				// other status into an error, which fails the import and exits with code 1.
				logger.info("Importing %s fixture returned status code %d", entityName, response.getStatusLine().getStatusCode());
				// Each successful upload is reported to the user info as one message per entity.
				getUserInfo().addInfo("Imported fixture for entity '%s'", entityName);
				return null;
			}
		});
	}
	
}
