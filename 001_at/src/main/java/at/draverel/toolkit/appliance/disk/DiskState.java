/*
 * Immutable holder for one disk reading: the reporting tool's name and version, free-form disk
 * information as key/value text, and SMART attributes keyed by numeric id, plus a text rendering
 * of all of it.
 */
package at.draverel.toolkit.appliance.disk;

import java.util.Map;

public class DiskState {

	private final String toolName;
	private final String toolVersion;
	/**
	 * Both maps are stored as passed in and returned by the getters as is, so later changes to
	 * them show through here.
	 */
	private final Map<String,String> diskInformation;
	private final Map<Long,SMARTAttribute> smartAttributes;
	
	public DiskState(String toolName, String toolVersion, Map<String,String> diskInformation, Map<Long,SMARTAttribute> smartAttributes){
		this.toolName = toolName;
		this.toolVersion = toolVersion;
		this.diskInformation = diskInformation;
		this.smartAttributes = smartAttributes;
	}
	
	public String getToolName() {
		return toolName;
	}

	public String getToolVersion() {
		return toolVersion;
	}

	public Map<String, String> getDiskInformation() {
		return diskInformation;
	}

	public Map<Long, SMARTAttribute> getSmartAttributes() {
		return smartAttributes;
	}

	@Override
	public String toString() {
		
		final StringBuilder builder = new StringBuilder();
		// The header reads "<name> V<version>". It is followed by one "key: value" line per disk
		// entry and then each attribute's own text, each section in its map's iteration order.
		builder.append(String.format("%s V%s%n", getToolName(), getToolVersion()));
		
		for(Map.Entry<String, String> diskInformationEntry:getDiskInformation().entrySet()) {
			builder.append(String.format("%s: %s%n", diskInformationEntry.getKey(), diskInformationEntry.getValue()));
		}
		
		for(SMARTAttribute smartAttribute: getSmartAttributes().values()) {
			builder.append(smartAttribute.toString());
		}
		
		return builder.toString();
	}
}
