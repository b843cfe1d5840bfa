/*
 * Runs the iSMART executable for one device, scans its standard output line by line and builds a
 * DiskState from it. Every line is tested against three patterns independently: the banner gives
 * the tool version, "key: value" or "Health = value" lines fill the disk information map, and
 * "[id] name [value]" lines become SMART attributes. The process is awaited only after its output
 * is fully read, and a run that yields neither disk information nor attributes raises
 * InitializationException.
 */
package at.draverel.toolkit.appliance.disk;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISMARTDiskStateParser implements DiskStateParser {

	private static final String TOOL_NAME = "Innodisk iSMART"; 
	private static final String ISMART_EXECUTABLE = "/bin/esl/iSMART_64";
	private static final String TOOL_INFORMATION_PATTERN = "\\* Innodisk iSMART V(.*?)\\s+.*";
	/**
	 * The second alternative covers the Health line; when it matches, groups 1 and 2 are null and
	 * groups 3 and 4 hold key and value.
	 */
	private static final String DISK_INFORMATION_PATTERN =  "(.+): (.*?)\\s*|(Health) = (.+?)\\s*";
	private static final String SMART_ATTRIBUTES_PATTERN = "\\[(.+?)\\]\\s*(.+?)\\s*\\[(.+?)\\].*";
	
	private final Pattern toolInformationPattern = Pattern.compile(TOOL_INFORMATION_PATTERN);
	private final Pattern diskInformationPattern = Pattern.compile(DISK_INFORMATION_PATTERN);
	private final Pattern smartAttributesPattern = Pattern.compile(SMART_ATTRIBUTES_PATTERN);
	
	private final String deviceIdentifier;
		
	public ISMARTDiskStateParser(String deviceIdentifier){
		this.deviceIdentifier = deviceIdentifier;
	}
	
	@Override
	public DiskState getDiskState() throws Exception {
		return parseISMART();
	}

	private DiskState parseISMART() throws InitializationException, IOException, InterruptedException{
		
		// Stays empty if no banner line appears; that alone does not fail the parse.
		String toolVersion = "";
		final Map<String,String> diskInformation = new HashMap<String,String>();
		final Map<Long,SMARTAttribute> smartAttributes = new HashMap<Long,SMARTAttribute>();
		
		final Process process = Runtime.getRuntime().exec(String.format("%s -d %s", ISMART_EXECUTABLE, deviceIdentifier));
		final InputStream inputStream = process.getInputStream();
		BufferedReader bufferedReader = null;
		try{
			bufferedReader = new BufferedReader (new InputStreamReader(inputStream));
		    String line = null;
		    // A later line with the same key or id overwrites the earlier entry.
		    while ((line = bufferedReader.readLine())!= null){
		    	final Matcher toolInformationMatcher = toolInformationPattern.matcher(line);
		    	final Matcher diskInformationMatcher = diskInformationPattern.matcher(line);
		    	final Matcher smartAttributesMatcher = smartAttributesPattern.matcher(line);
		    	
		    	if(toolInformationMatcher.matches()){
		    		toolVersion = toolInformationMatcher.group(1);
		    	}
		 
		    	if(diskInformationMatcher.matches()){
		    		if(diskInformationMatcher.group(1) != null && diskInformationMatcher.group(2) != null){
		    			diskInformation.put(normalize(diskInformationMatcher.group(1)), normalize(diskInformationMatcher.group(2)));
		    		}else{
		    			//Health is written as "Health = value" instead of "key: value"
		    			diskInformation.put(normalize(diskInformationMatcher.group(3)), normalize(diskInformationMatcher.group(4)));
		    		}
		    	}
		    	
		    	if(smartAttributesMatcher.matches()){
		    		// The id is hexadecimal and the value decimal, so "[0C] Power On Hours [1234]"
		    		// gives id 12, name "Power_On_Hours" and value 1234. A non-numeric value
		    		// throws NumberFormatException out of the method after the reader is closed.
		    		final Long id = Long.parseLong(smartAttributesMatcher.group(1), 16);
		    		smartAttributes.put(id, new SMARTAttribute(id, normalize(smartAttributesMatcher.group(2)), Long.parseLong(smartAttributesMatcher.group(3))));
		     	}
		    }
		}finally{
			StreamUtils.close(bufferedReader);
		}
		// Reached only once the output hits end of stream, and the exit code is not looked at.
		process.waitFor();

		
		if(diskInformation.isEmpty() && smartAttributes.isEmpty()){
			throw new InitializationException(String.format("Failed to receive SMART information from %s", deviceIdentifier));
		}
		
		return new DiskState(TOOL_NAME, toolVersion, diskInformation, smartAttributes);
	}

	/**
	 * Trims the text and turns inner spaces into underscores, so " Serial Number " becomes
	 * "Serial_Number".
	 */
	private String normalize(String string){
		return string.trim().replace(' ', '_');
	}
	
}
