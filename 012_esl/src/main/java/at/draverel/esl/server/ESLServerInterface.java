/*
 * Contract for an ESL server. It starts the server on a port with or without security, starts a
 * separate Jersey server, and reports its version.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.WebserviceException;

public interface ESLServerInterface {
	
	void start(int port, boolean secure) throws InitializationException, WebserviceException;
	
	void startJerseyServer(final int jerseyPort, final boolean jerseySsl) throws InitializationException, WebserviceException;

	Version getVersion();
		
}
