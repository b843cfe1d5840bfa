package at.draverel.esl.thinap;

import at.draverel.esl.accesspoint.command.SyncCommandType;
import at.draverel.esl.core.OutputPower;

/**
 * This class contains constants that occur in external APIs or wirings.
 */
public class ExternalConstants {

	/**
	 * The sync command type byte for data init sync commands
	 */
	public static final byte SYNC_TYPE_DATA_INIT = (byte) SyncCommandType.DATA_INIT
			.getId();

	/**
	 * The sync command type byte for normal sync commands
	 */
	public static final byte SYNC_TYPE_DATA = (byte) SyncCommandType.DATA.getId();

	/**
	 * Mask for the transmission status bits in the transmission status byte
	 */
	public static final int TRANSMISSION_STATUS_MASK = 0x07;

	/**
	 * The output power setting byte of output power C
	 */
	public static final int OUTPUT_POWER_C = OutputPower.C
			.getOutputPowerSettingByte();

	/**
	 * The sync command flag that allows join requests
	 */
	public static final int SYNC_JOIN_REQUEST_ALLOWED = 0x02;
	
}
