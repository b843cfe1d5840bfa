/*
 * Probes local service health in two ways: isRunning reads a process id from a pid file and asks
 * ps whether that process exists, while isUp walks a fixed list of local ports and reports true on
 * the first one that answers HTTPS or HTTP. Each port is tried with TLS first, using the caller's
 * key and trust managers, and then with plain HTTP. No state is kept between calls, and every
 * failed probe is logged and turned into false.
 */
package at.draverel.toolkit.appliance;

import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.NoopHostnameVerifier;

public class ESLServiceWatcher {

	static ESLLogger logger = ESLLogger.getLogger(ESLServiceWatcher.class);;
	
	private static final String PS_CMD = "ps -p";
	
	/**
	 * Checks whether welrilix is running or not
	 * @return true if welrilix is running
	 * @throws Exception
	 */
    public static boolean isRunning() throws Exception {

    	// A missing pid file counts as "not running" and no process is started.
    	final String pidFilePath = "/tmp/welrilix.pid";
        File pidFile = new File(pidFilePath);

        if(pidFile.exists()) {
            String line = FileUtils.read(pidFile);
            // The file content is appended unchanged, so content 1234 gives "ps -p 1234"; ps exits
            // with 0 only when that process id exists.
            Process process = Runtime.getRuntime().exec(String.format("%s %s", PS_CMD, line));
            final int exitCode =  process.waitFor();
            
    		if(exitCode != 0) {
    			return false;
    		}else {
    			return true;
    		}
        }else {
        	return false;
        }
    }
    
    /**
	 * Check whether http or https is served on localhost on one of the checked ports
	 * @return true if http or https is running on one of the checked ports
	 */
    public static boolean isUp(TrustManager trustManager, KeyManager[] keyManager) {
    	
    	boolean httpServiceRunning = false;
    	// Checked in this order, stopping at the first hit: 8000 and 8001 get both schemes, 80
    	// only HTTP and 443 only HTTPS, because each connect helper skips one of those ports.
    	List<Integer> portsToValidate = Arrays.asList(8000,8001,80,443);
    	for(Integer port: portsToValidate) {
			httpServiceRunning = isLocalhostListeningOnPort(trustManager, keyManager, port);
			if(httpServiceRunning) {
				return true;
			}
		}
		
    	return false;
    	
	}
    
    /**
     * Check a port on localhost and try to connect
     * @param port
     * @return true if localhost is listening on this port
     */
    private static boolean isLocalhostListeningOnPort(TrustManager trustManager, KeyManager[] keyManager, int port) {
    	
    	// HTTPS goes first, so a port that answers TLS never gets a plain request.
    	if(canConnectWithHTTPS(trustManager, keyManager, "localhost", port)) {
    		return true;
    	}
    	
    	if(canConnectWithHTTP("localhost", port)) {
    		return true;
    	}
    	return false;
    }

    private static boolean canConnectWithHTTPS(TrustManager trustManager, KeyManager[] keyManager, String address, int port) {
		// Port 80 is probed as plain HTTP only.
		if(port == 80) {
    		return false;
    	}
		HttpsURLConnection connection = null;
		try {
			//force ssl
			SSLContext sc = SSLContext.getInstance("TLS");
		    // A fresh TLS context is built for each probe from the caller's key managers and a
		    // one-element trust manager array; the null randomness source lets the provider use
		    // its default.
		    sc.init(keyManager, new TrustManager[] { trustManager }, null);
			
    		URL url = new URL("https://"+address+":"+port);
    		connection = (HttpsURLConnection) url.openConnection();
    		// Connect and read are each bounded to 5000 ms, so a silent port fails by timeout
    		// instead of blocking the caller.
    		connection.setConnectTimeout(5000);
    		connection.setReadTimeout(5000);
    		connection.setSSLSocketFactory(sc.getSocketFactory());
    		// The certificate's host name is not compared with "localhost", so whether the
    		// certificate is accepted depends on the given trust manager alone.
    		connection.setHostnameVerifier(new NoopHostnameVerifier());
 	 	    connection.connect();
    		// Reading the status code sends the request and reads the status line back; any
    		// status, even 404 or 500, counts as up, since only an exception leads to false.
    		connection.getResponseCode(); 
    		return true;
    	} catch (UnknownHostException exception) {
    		logger.error(exception.getMessage());
    		logger.logException(exception);
		} catch (NoSuchAlgorithmException exception) {
    		logger.error(exception.getMessage());
    		logger.logExceptionIfDebugEnabled(exception);
		} catch (KeyManagementException exception) {
    		logger.error(exception.getMessage());
    		logger.logException(exception);
		} catch (IOException exception) {
    		logger.warn(exception.getMessage());
    		logger.logExceptionIfDebugEnabled(exception);
		} finally {
			// Runs on success and failure alike, so the connection is released even after
			// returning true.
			if(connection != null) {
				connection.disconnect();
			}
		}
		return false;
    }
    
    private static boolean canConnectWithHTTP(String address, int port) {
		// Port 443 is probed as HTTPS only.
		if(port == 443) {
    		return false;
    	}
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://"+address+":"+port);
    		connection = (HttpURLConnection) url.openConnection();
    		connection.setConnectTimeout(5000);
    		connection.setReadTimeout(5000);
 	 	    connection.connect();
    		connection.getResponseCode(); 
    		return true;
		} catch (IOException exception) {
    		logger.warn(exception.getMessage());
    		logger.logExceptionIfDebugEnabled(exception);
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
		return false;
    }
    
}
