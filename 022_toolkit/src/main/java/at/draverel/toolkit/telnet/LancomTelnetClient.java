/*
 * Reads identifying details from a device's Telnet banner and reports them to a listener. execute
 * resolves the address and connects with short timeouts. It scans banner lines for a device name,
 * a version line and a serial, then closes the reader and connection. The listener is notified
 * once at the end, including after a failed lookup, connect or read; fields that were not found
 * stay null and the version stays Version.UNDEFINED.
 */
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

	public void execute(final String address, final LancomInformationListener listener) {
		// Port 23 is the standard Telnet port.
		execute(address, 23, listener);
	}

	public void execute(final String address, final int port, final LancomInformationListener listener) {
		TelnetClient client = new TelnetClient();
		InetAddress inetAddress = null;
		InputStreamReader reader = null;
		BufferedReader bufReader = null;
		String deviceName = null;
		String versionString = null;
		String serial = null;
		try {
			inetAddress = getAddress(address);
			if (inetAddress != null && connect(client, inetAddress, port)) {
				reader = new InputStreamReader(client.getInputStream(), Charset.forName("US-ASCII"));
				bufReader = new BufferedReader(reader);
				// infoCount counts the facts still missing. The loop ends when all three are found
				// or readLine returns null. A read timeout raises an IOException and leaves
				// through the catch, keeping whatever was found so far.
				int infoCount = 3;
				String line;
				while (infoCount > 0) {
					if ((line = bufReader.readLine()) != null) {
						// A line containing "|" is taken as the device name only while nothing has
						// been found yet. All pipes are removed, so "| Device |" becomes "Device".
						if (infoCount == 3 && line.contains("|")) {
							deviceName = line.replace("|", "").trim();
							infoCount--;
							continue;
						}
						if (line.contains("Ver.")) {
							versionString = line.trim();
							infoCount--;
							continue;
						}
						if (line.contains("SN.")) {
							// Only the exact prefix "| SN." is stripped, so "| SN. 1234" yields
							// "1234".
							serial = line.replace("| SN.", "").trim();
							infoCount--;
						}
					} else {
						// end of stream, no more lines will arrive
						break;
					}
				}
			}
		} catch (IOException ioe) {
			if (logger.isDebugEnabled()) {
				logger.debug("Problem reading lancom AP info via Telnet. Device address: %s.", inetAddress);
				logger.logException(ioe);
			}
		} finally {
			close(bufReader);
			close(reader);
			disconnect(client);
		}
		// A version string that is missing or cannot be parsed leaves the version as UNDEFINED.
		Version version = Version.UNDEFINED;
		try {
			if (versionString != null && !versionString.isEmpty()) {
				version = Version.fromLancomVersion(versionString);
			}
		} catch (Exception e) {
			// ignore
		}
		listener.notifyLancomInformation(new LancomInfo(-1, serial, deviceName, version));
	}

	/**
	 * Returns null for an unresolvable name, which makes execute skip connecting.
	 */
	private InetAddress getAddress(final String address) {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(address);
		} catch (UnknownHostException uhe) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not resolve %s.", address);
				logger.logException(uhe);
			}
		}
		return inetAddress;
	}

	private boolean connect(final TelnetClient client, final InetAddress address, final int port) {
		boolean retValue = false;
		try {
			// Both the connect timeout and the read timeout are 50 ms, so a slow or silent device
			// ends the scan quickly.
			client.setConnectTimeout(50);
			client.connect(address, port);
			client.setSoTimeout(50);
			retValue = true;
		} catch (IOException ioe) {
			if (logger.isDebugEnabled()) {
				logger.debug("Problem setting timeouts or establishing a connection to %s.", address.toString());
				logger.logException(ioe);
			}
		}
		return retValue;
	}

	private void close(final Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private void disconnect(final TelnetClient client) {
		// The input stream is closed before disconnecting, and each failure is ignored so cleanup
		// runs through.
		if (client.isConnected()) {
			try {
				if (client.getInputStream() != null) {
					client.getInputStream().close();
				}
			} catch (IOException e) {
				// ignore
			}
			try {
				client.disconnect();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
