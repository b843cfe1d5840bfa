/*
 * Reads the system uptime from /proc/uptime as whole seconds times 1000, and keeps the value read
 * at class load as the start-up reference. When the file cannot be read, the current wall-clock
 * time in milliseconds is returned instead.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class AccessPointUpTimeParser {
	static ESLLogger logger = ESLLogger.getLogger(AccessPointUpTimeParser.class);
	private static final long startUpTime;
	private final long currentStartUpTime;
	
	static {
		startUpTime = parseUptime(true);
	}
	
	public AccessPointUpTimeParser(){
		currentStartUpTime = startUpTime;
	}
	
	public long getStartUpTime(){
		return currentStartUpTime;
	}
	
	public long getCurrentUpTime(){
		return parseUptime(false);
	}
	
	private static long parseUptime(boolean init) {
		try {
			String uptimeString = FileUtils.readFileToString(new File("/proc/uptime"));
			// For example, content "3605.42 1200.10" gives 3605 seconds, so 3605000 is returned.
			return Long.parseLong(StringUtils.split(StringUtils.split(uptimeString, " ")[0], ".")[0]) * 1000;
		}
		catch (IOException exc) {
			if (init){
				logger.debug("Using current datetime as uptime reference");
			}
			return System.currentTimeMillis();
		}
	}
}
