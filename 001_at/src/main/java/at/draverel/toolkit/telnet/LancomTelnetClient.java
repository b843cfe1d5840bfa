package at.draverel.toolkit.telnet;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.lancom.LancomInfo;
import at.draverel.toolkit.lancom.LancomInformationListener;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.commons.net.telnet.TelnetClient;

public class LancomTelnetClient {

    private static ESLLogger logger = ESLLogger.getLogger(LancomTelnetClient.class);

    /**
     * Establishes a connection on standard port 23 and parses the output before
     * disconnecting again. This call blocks until there is output.
     *
     * @param address - The address of the host, either a hostname or IP-address
     * @param listener - The LancomInformationListener which reacts on new AP information
     */
    public void execute(String address, LancomInformationListener listener) {
        execute(address, 23, listener);
    }

    /**
     * Establishes a connection and parses the output before disconnecting
     * again. This call blocks until there is output.
     *
     * @param address - The address of the host, either a hostname or IP-address
     * @param port - The port number of the remote host to connect
     * @param listener - The LancomInformationListener which reacts on new AP information
     */
    public void execute(String address, int port, LancomInformationListener listener) {
        TelnetClient client = new TelnetClient();
        InetAddress inetAddress = null;
        InputStreamReader reader = null;
        BufferedReader bufReader = null;

        String deviceName = null;
        String versionString = null;
        String serial = null;

        // Reading stops after three matches, at end of stream, or on an IOException such as a read
        // timeout. In every case the listener below is still called, with unfound fields left
        // null.
        try {
            inetAddress = getAddress(address);
            if (inetAddress != null) {
                if (connect(client, inetAddress, port)) {

                    // The banner is decoded as US-ASCII, so any non-ASCII byte becomes a
                    // replacement character.
                    reader = new InputStreamReader(client.getInputStream(), Charset.forName("US-ASCII"));
                    bufReader = new BufferedReader(reader);
                    int infoCount = 3;
                    while (infoCount > 0) { // Read info lines until found 3 lines
                        String line = bufReader.readLine();
                        if (line != null) {
                            // The first line containing "|" becomes the device name only while
                            // nothing has been counted yet. Later "|" lines fall through to the
                            // Ver. and SN. checks. Every match decrements the count, so a second
                            // Ver. line also ends the loop.
                            if (infoCount == 3 && line.contains("|")) {
                                deviceName = line.replace("|", "").trim();
                                infoCount--;
                            } else if (line.contains("Ver.")) {
                                versionString = line.trim();
                                infoCount--;
                            } else if (line.contains("SN.")) {
                                serial = line.replace("| SN.", "").trim();
                                infoCount--;
                            }
                        } else {
                            // end of stream, no more lines will arrive
                            break;
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            if (logger.isDebugEnabled()) {
                logger.debug("Problem reading lancom AP info via Telnet. Device address: %s.", inetAddress);
                logger.logException(ioe);
            }
        } finally {
            // The readers are closed before disconnect, which only acts on a client that is still
            // connected.
            close(bufReader);
            close(reader);
            disconnect(client);
        }

        // An unparsable version string falls back to UNDEFINED instead of aborting the
        // notification.
        Version version = Version.UNDEFINED;
        try {
            if (versionString != null && !versionString.isEmpty())
                version = Version.fromLancomVersion(versionString);
        } catch (Exception ignore) {
            // We can't do anything here, if the reported version can't be parsed
            // The version will be UNDEFINED
        }
        // Reached even when the address did not resolve or the connection failed. In that case the
        // fields are null and the version is UNDEFINED.
        listener.notifyLancomInformation(new LancomInfo(-1, serial, deviceName, version));
    }

    /**
     * Resolves an address string into an {@link InetAddress} object. In case of
     * an error or when the address cannot be resolved, <code>null</code> will be
     * returned.
     *
     * @param address - the address string to resolve. Can either be an IP
     * address or a hostname
     * @return the resolved {@link InetAddress} object, <code>null</code> when
     * the address could not be resolved
     */
    private InetAddress getAddress(String address) {
        InetAddress inetAddress = null;
        try {
            // A null address resolves to the loopback address rather than failing.
            inetAddress = InetAddress.getByName(address);
        } catch (UnknownHostException uhe) {
            if(logger.isDebugEnabled()) {
                logger.debug("Could not resolve %s.", address);
                logger.logException(uhe);
            }
        }
        return inetAddress;
    }

    /**
     * Opens the connection to the provided address and port and sets the
     * connect and best-effort read timeout for 50 milliseconds.
     *
     * @param client - The {@link TelnetClient}
     * @param address - The resolved {@link InetAddress}
     * @param port - The port number
     * @return <code>true</code> when connection was established,
     * <code>false</code> otherwise.
     */
    private boolean connect(TelnetClient client, InetAddress address, int port) {
        boolean retValue = false;
        try {
            /* Set connection timeout to 50ms */
            client.setConnectTimeout(50);
            // The connect timeout has to be set before connect. setSoTimeout has to come after,
            // because it applies to the open socket.
            client.connect(address, port);
            /* Set best-effort read timeout */
            client.setSoTimeout(50);
            retValue = true;
        } catch (IOException ioe) {
            if(logger.isDebugEnabled()) {
                logger.debug("Problem setting timeouts or establishing a connection to %s.", address.toString());
                logger.logException(ioe);
            }
        }
        return retValue;
    }

    /**
     * Closes a {@link Reader} and swallows any exception. Does nothing on
     * <code>null</code> argument.
     *
     * @param reader - the {@link Reader} to close
     */
    private void close(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                // swallow this
            }
        }
    }

    /**
     * Closes the input stream of a {@link TelnetClient} and issues
     * client disconnect.
     *
     * @param client - the {@link TelnetClient} to disconnect
     */
    private void disconnect(TelnetClient client) {
        // Close input stream before disconnect
        if (client.isConnected()) {
            try {
                if (client.getInputStream() != null) {
                    client.getInputStream().close();
                }
            } catch (IOException ex) {
                // swallow this
            }
            try {
                client.disconnect();
            } catch (IOException ex) {
                // swallow this
            }
        }
    }
}
