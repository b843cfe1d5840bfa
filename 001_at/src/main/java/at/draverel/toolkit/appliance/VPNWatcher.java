package at.draverel.toolkit.appliance;

import at.draverel.toolkit.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class VPNWatcher {
	
	private static final String COMMAND = "/bin/esl/vpn_reachable.sh";
	
	/**
	 * Checks whether at least one VPN host is reachable using vpn_reachable.sh.<br>
	 * Returns false if the script exits with a non-zero code.
	 * 
	 * @return true if the script reports more than zero reachable VPN hosts, false otherwise
	 * @throws Exception
	 */
    public static boolean isRunning() throws Exception {
    	
    	// The script runs through a shell; its output is read only after it exits with code zero.
    	final String[] vpnReachableCommand = new String[]{
    			"/bin/sh",
    			"-c",
    			COMMAND
    	};
    			
    	final ProcessBuilder processBuilder = new ProcessBuilder(vpnReachableCommand);
        final Process process = processBuilder.start();
        final int exitCode =  process.waitFor();
        
        if(exitCode != 0) {
        	return false;
        }
        
        final InputStream inputStream = process.getInputStream();
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
        	IOUtils.copy(inputStream, outputStream);
        }finally {
        	StreamUtils.close(inputStream);
        }
        
        // The output must be a single integer. For example, "2\n" trims to 2 and gives true, while
        // any other text throws NumberFormatException to the caller.
        final Integer numberOfVPNHostsReachable = Integer.valueOf(outputStream.toString().trim());
    	return numberOfVPNHostsReachable > 0;
    }
}
