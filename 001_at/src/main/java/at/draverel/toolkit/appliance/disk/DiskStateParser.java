package at.draverel.toolkit.appliance.disk;

/**
 * Reads the state of a disk, e.g. the ISMARTDiskStateParser.
 */
public interface DiskStateParser {
	
	/**
	 * Implementations may throw when no disk state can be read.
	 */
	public DiskState getDiskState() throws Exception;	
	
}
