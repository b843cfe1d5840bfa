package at.draverel.esl.core;

import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.Transaction;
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
 * Imports fixtures by posting the XML files in a given directory to the web service store resource.
 * Therefore the ESL web service must be started in the server.
 */
public class WebserviceFixturesImport extends FixturesImport {

    static {
        // Runs once when the class is loaded, so the logger is set up before main parses options
        // or reports a failure.
        ESLLogger.initLogger(false);
    }

    private static final String DEFAULT_HOSTNAME = "localhost";
    private static final String DEFAULT_PASSWORD = "admin";

    private HttpServiceClient httpClient;

    /**
     * @param args Arguments for fixtures import.
     */
    public static void main(String[] args) {
        // Any failure, including option parsing, ends with exit code 1. The exception itself is
        // logged only when debug logging is on.
        try {
            ESLSystemDefaults defaults = new ESLSystemDefaults();
            OptionParser parser = new OptionParser();
            OptionSpec<File> optionFixturesDirectory = parser.accepts("dir", "Fixtures directory")
                    .withOptionalArg().ofType(File.class);
            OptionSpec<String> optionHost = parser.accepts("host", "Host")
                    .withOptionalArg().ofType(String.class);
            OptionSpec<Integer> optionPort = parser.accepts("port", "Port number")
                    .withOptionalArg().ofType(Integer.class);
            OptionSpec<Boolean> optionSSL = parser.accepts("ssl", "Use SSL")
                    .withOptionalArg().ofType(Boolean.class);
            OptionSpec<String> optionUsername = parser.accepts("user", "Username")
                    .withOptionalArg().ofType(String.class);
            OptionSpec<String> optionPassword = parser.accepts("password", "Password")
                    .withOptionalArg().ofType(String.class);
            OptionSpecBuilder builder = parser.accepts("help", "Show this help");
            OptionSet options = parser.parse(args);
            // Every option's value or default is resolved before the help flag is checked, so a
            // help run still evaluates all given options.
            File fixturesDirectory = options.has(optionFixturesDirectory) ? options.valueOf(optionFixturesDirectory)
                    : DEFAULT_FIXTURES_DIRECTORY;
            String host = options.has(optionHost) ? options.valueOf(optionHost) : DEFAULT_HOSTNAME;
            int port = options.valueOf(optionPort) != null ? options.valueOf(optionPort) : defaults.getServicePort();
            boolean ssl = options.valueOf(optionSSL) != null ? options.valueOf(optionSSL) : defaults.isUseServerSSL();
            // The default user name is the literal "admin" rather than a constant.
            String username = options.has(optionUsername) ? options.valueOf(optionUsername) : "admin";
            String password = options.has(optionPassword) ? options.valueOf(optionPassword) : DEFAULT_PASSWORD;
            if (options.has(builder)) {
                parser.printHelpOn(System.out);
            } else {
                // This constructor talks to a running ESL web service over HTTP, so nothing is
                // written to storage directly.
                FixturesImport fixturesImport = new WebserviceFixturesImport(host, port, ssl, username, password);
                // Storage is done by the remote service, so no local transaction is used.
                fixturesImport.importFixtures(fixturesDirectory, NoTransaction.get());
            }
            // The process exits with code 0 after both the help output and a finished import.
            System.exit(0);
        } catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
            System.out.println("Failed to start fixtures import. See log for details.");
            System.exit(1);
        }
    }

    /**
     * Initializes the given instance.
     *
     * @param host Host name where the ESL web service is running.
     * @param port Port used for the web service.
     * @param useSSL Whether to use SSL or not.
     * @param username Username to authenticate at the web service store resource.
     * @param password Password for the initialized Username.
     *
     * @throws InitializationException Thrown if the initialization of the given instance failed, e.g., the HTTP client
     *                                 could not be initialized.
     */
    public WebserviceFixturesImport(String host, int port, boolean useSSL, String username, String password) throws InitializationException {
        // The client is created and given credentials here. The UserInfo-taking constructor
        // instead accepts a ready client.
        httpClient = new HttpServiceClient(host, port, useSSL);
        httpClient.setCredentials(username, password);
    }

    /**
     * Initializes the import by using the given HTTP client and user info wrapper.
     *
     * @param httpClient HTTP client for communicating with the ESL web service's store resources.
     * @param userInfo User info wrapper used to store information about the imported fixtures.
     */
    public WebserviceFixturesImport(HttpServiceClient httpClient, UserInfo userInfo) {
        super(userInfo);
        this.httpClient = httpClient;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void importFixture(File fixtureFile, Transaction<?> transaction) throws Exception {
        // The transaction is not used, because each fixture is sent as its own HTTP request.
        executeRequest(fixtureFile);
    }

    private void executeRequest(File fixtureFile) throws Exception{
        String entityName = parseEntityName(fixtureFile);
        // The path is relative, so the host, port and scheme come from the client. The routes are
        // lower-case, so an entity "Label" posts to /service/label/store.xml.
        HttpPost request = new HttpPost(String.format("/service/%s/store.xml", entityName.toLowerCase()));
        request.setEntity(new FileEntity(fixtureFile, ContentType.TEXT_XML));
        // Every response that reaches this handler is logged with its status code and recorded in
        // the user info, whatever that code is.
        httpClient.executeRequest(request, new ResponseHandler<Void>() {
            @Override
            public Void handleResponse(HttpResponse response) throws Exception {
                logger.info("Importing %s fixture returned status code %d", entityName,
                        response.getStatusLine().getStatusCode());
                getUserInfo().addInfo("Imported fixture for entity '%s'", entityName);
                return null;
            }
        });
    }
}
