/*
 * Contract for a server that starts its webservice on a given port, with or without SSL, and
 * reports its version.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.WebserviceException;

public interface ESLServerInterface {

    void start(int webservicePort, boolean webserviceUseSsl) throws InitializationException, WebserviceException;

    Version getVersion();
}
