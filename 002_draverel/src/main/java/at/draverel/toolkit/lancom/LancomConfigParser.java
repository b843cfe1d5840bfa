package at.draverel.toolkit.lancom;

import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.NotImplementedException;

/**
 * Utility class for parsing responses obtained from a SSH channel connected to a Lancom AP 
 * 
 */
public class LancomConfigParser
{
	/**
	 * On a miss the option gets notFoundValue only when hasNotFoundValue is set. Otherwise it
	 * stays unset.
	 */
	private static class PatternHolder
	{
		Pattern pattern;
		LancomConfigOption option;
		boolean hasNotFoundValue;
		String notFoundValue;
		
		PatternHolder(LancomConfigOption option, Pattern pattern)
		{
			init(option, pattern, false, null);
		}
		
		PatternHolder( LancomConfigOption option, Pattern pattern, String notFoundValue)
		{
			init(option, pattern, true, notFoundValue);
		}
		
		private void init(LancomConfigOption option, Pattern pattern, boolean hasNotFoundValue, String notFoundValue)
		{
			this.option = option;
			this.pattern = pattern;
			this.hasNotFoundValue = hasNotFoundValue;
			this.notFoundValue = notFoundValue;
		}
	}
	
	private static final ESLLogger logger = ESLLogger.getLogger(LancomConfigParser.class);

	/**
	 * Patterns used to retrieve various AP properties from "sysinfo" VT100
	 * response Group #1 contains property value
	 */
	private static final LancomConfigParser.PatternHolder[] sysinfoPattern = new LancomConfigParser.PatternHolder[] {
		new LancomConfigParser.PatternHolder(LancomConfigOption.SERIAL_NUMBER, Pattern.compile("SERIAL-NUMBER:[ ]+([0-9]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.DEVICE, Pattern.compile("DEVICE:[ ]+(.+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.IP_ADDRESS, Pattern.compile("IP-ADDRESS:[ ]+([0-9.]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.SUBNET_MASK, Pattern.compile("IP-NETMASK:[ ]+([0-9.]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.AP_ID, Pattern.compile("WePaper AP-ID:[ ]+([0-9]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.WIRELESS_E_PAPER_PORT, Pattern.compile("WePaper-PORT:[ ]+([0-9]+)"), "-1"),
		new LancomConfigParser.PatternHolder(LancomConfigOption.NAME, Pattern.compile("NAME:[ ]+(\\S.*)"), "<NO NAME>"),
		new LancomConfigParser.PatternHolder(LancomConfigOption.FIRMWARE_VERSION, Pattern.compile("VERSION:[ ]+([0-9.]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.SSH_PORT, Pattern.compile("SSH-PORT:[ ]+([0-9]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.HTTP_PORT, Pattern.compile("HTTP-PORT:[ ]+([0-9]+)")),
		new LancomConfigParser.PatternHolder(LancomConfigOption.HTTPS_PORT, Pattern.compile("HTTPS-PORT:[ ]+([0-9]+)"))
	};
	
	/**
	 * These keys are the only instructions receiveSetting can read.
	 */
	private static final HashMap<LancomConfigInstruction, Pattern> shellPattern = createShellPattern();
	
	/**
	 * Patterns used to retrieve various AP properties from shell command response 
	 * @return the patterns by instruction
	 */
	
	private static HashMap<LancomConfigInstruction, Pattern> createShellPattern()
	{
		HashMap<LancomConfigInstruction, Pattern> patternMap = new HashMap<>();
		patternMap.put(LancomConfigInstruction.CONTROLLER_IP, Pattern.compile("Controller-IP[ ]+INFO:[ ]+([0-9.]+)"));
		// The group excludes the unit, e.g. "Current-Channel  INFO: 2450MHz" gives "2450".
		patternMap.put(LancomConfigInstruction.WIRELESS_CHANNEL_GET, Pattern.compile("Current-Channel[ ]+INFO:[ ]+([0-9]+)MHz"));
		patternMap.put(LancomConfigInstruction.DNS_ADDRESS, Pattern.compile("Local[ ]+0[ ]+([0-9.]+)"));
		patternMap.put(LancomConfigInstruction.GATEWAY_ADDRESS, Pattern.compile("255.255.255.255[ ]+0.0.0.0[ ]+0[ ]+([0-9.]+)"));
		patternMap.put(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING, Pattern.compile("Operating[ ]+VALUE:[ ]+(.+)"));
	
		return patternMap;
	}
	
	/**
	 * Pattern used to strip out ascii control characters except carriage
	 * returns and line feeds from a string
	 */
	private static final Pattern asciiControlChars = Pattern.compile("[\\x00-\\x09\\x0B-\\x0C\\x0E-\\x1F]");

	/**
	 * For static usage only
	 */
	private LancomConfigParser() {}
	
	/**
	 * Parses a (VT100 coded ASCII) TCP message response for a configuration properties
	 * 
	 * @param rawResponse
	 *            uncleansed VT100 coded ASCII TCP message (String) response
	 * @return a lancomConfiguration parsed from the String 
	 * @throws IOException 
	 */
	public static LancomConfiguration parseSysinfo(String rawResponse) throws IOException
	{
		Matcher asciiFilter = asciiControlChars.matcher(rawResponse);		
		return createConfig(asciiFilter.replaceAll(""));
	}
	
	/**
	 * Uses the regex patterns to create the configuration
	 * 
	 * @param rawInfo The cleansed string responded from the AP.
	 * @return An object representation of the configuration.
	 */
	private static LancomConfiguration createConfig(String rawInfo)
	{
		LancomConfiguration config = new LancomConfiguration();
		Matcher matcher = null;
		for (LancomConfigParser.PatternHolder ph : sysinfoPattern)
		{
			matcher = ph.pattern.matcher(rawInfo);
			if (matcher.find())
			{
				config.set(ph.option, matcher.group(1));
			}
			else if (ph.hasNotFoundValue)
			{
				config.set(ph.option, ph.notFoundValue);
			}
		}
		
		return config;
	}
	
	/**
	 * Trys to find a specific VT100 coded ASCII TCP message response shell command property 
	 * 
	 * @param response
	 *            uncleansed VT100 coded ASCII TCP message (String) response
	 * @param command 
	 * 			  identifying command 
	 * @return The requested value from the desired parsed String
	 * 
	 */
	public static String ParseSetting(String response, LancomConfigInstruction command)
	{
		String result;
		// Only instructions in shellPattern can be read; others, e.g. SSH_PORT, throw. The
		// response is matched raw, without stripping control characters.
		if(shellPattern.containsKey(command))
		{
			Matcher match = shellPattern.get(command).matcher(response);
			if (match.find())
			{
				result = match.group(1);
			}
			else 
			{
				logger.debug(String.format("Could not recive %s Value", command.name()));
				// An empty string on a miss, so callers cannot tell a missing value from an empty
				// one.
				result = "";
			}
		}
		else
			throw new NotImplementedException();
		
		return result;
	}
}
