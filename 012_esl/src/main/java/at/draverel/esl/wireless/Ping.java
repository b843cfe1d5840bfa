/*
 * Immutable snapshot of a label's status report. loadPing decodes four raw status bytes into typed
 * fields and stamps the snapshot with the current time. toBytes packs those fields back into the
 * same four-byte layout, and the reply classes send those bytes as their payload.
 * PingXMLSerializer uses the full constructor to restore a snapshot with its stored time.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.type.LabelErrors;
import at.draverel.toolkit.Version;

import org.joda.time.DateTime;

public class Ping {
	
	/**
	 * The four bytes are, in order: firmware version, sync quality, the packed status flags, and
	 * error flags.
	 */
	private static final int PING_LENGTH = 4;
	
	private final DateTime time;
	private final Version firmwareVersion;
	private final SyncQuality syncQuality;
	private final boolean keyUnset;
	private final boolean keysNotProgrammed;
	private final PowerStatus powerStatus;
	private final Page currentPage;
	private final LabelErrors labelErrors;
	
	/**
	 * Splits statusFlags into fields: bits 7-6 hold the power status, bit 5 the key-unset flag,
	 * bit 4 the keys-not-programmed flag, and bits 3-0 the page. For example, 0xA3 gives power
	 * status 2, keyUnset true, keysNotProgrammed false and page 3.
	 */
	public static Ping loadPing(final int firmwareVersionByte, final int syncQualityByte, final int statusFlags, final int errorFlags) {
		final Version firmwareVersion = Version.fromByte(firmwareVersionByte);
		final SyncQuality syncQuality = new SyncQuality(syncQualityByte);
		final PowerStatus powerStatus = PowerStatus.valueOf((statusFlags & 0xC0) >> 6);
		final boolean keyUnset = (statusFlags & 0x20) > 0;
		final boolean keysNotProgrammed = (statusFlags & 0x10) > 0;
		final Page currentPage = Page.valueOf(statusFlags & 0x0F);
		final LabelErrors labelErrors = new LabelErrors(errorFlags);
		
		// Uses the constructor without a time, so the snapshot is stamped with the moment of
		// decoding, not with a time sent by the label.
		return new Ping(firmwareVersion, syncQuality, keyUnset, keysNotProgrammed, powerStatus, currentPage, labelErrors);
	}
	
	public Ping(final DateTime time, final Version firmwareVersion, final SyncQuality syncQuality, final boolean keyUnset, final boolean keysNotProgrammed, final PowerStatus powerStatus, final Page currentPage, final LabelErrors labelErrors) {
		this.firmwareVersion = firmwareVersion;
		this.syncQuality = syncQuality;
		this.keyUnset = keyUnset;
		this.keysNotProgrammed = keysNotProgrammed;
		this.powerStatus = powerStatus;
		this.currentPage = currentPage;
		this.labelErrors = labelErrors;
		this.time = time;
	}
	
	public Ping(final Version firmwareVersion, final SyncQuality syncQuality, final boolean keyUnset, final boolean keysNotProgrammed, final PowerStatus powerStatus, final Page currentPage, final LabelErrors labelErrors) {
		this(DateTime.now(), firmwareVersion, syncQuality, keyUnset, keysNotProgrammed, powerStatus, currentPage, labelErrors);
	}
	
	public byte[] toBytes() {
		final byte[] pingBytes = new byte[PING_LENGTH];
		pingBytes[0] = firmwareVersion.toByte();
		pingBytes[1] = syncQuality.toByte();
		// Packs the status byte in the same bit layout that loadPing reads; the masks stop a power
		// status above 3 or a page above 15 from spilling into the neighbouring flag bits.
		pingBytes[2] = (byte) (((powerStatus.toByte() & 0x3) << 6) | ((keyUnset ? 1 : 0) << 5) | ((keysNotProgrammed ? 1 : 0) << 4) | (currentPage.toByte() & 0xF));
		pingBytes[3] = labelErrors.toByte();
		return pingBytes;
	}
	
	public DateTime getTime() {
		return time;
	}
	
	public Version getFirmwareVersion() {
		return firmwareVersion;
	}
	
	public SyncQuality getSyncQuality() {
		return syncQuality;
	}
	
	public PowerStatus getPowerStatus() {
		return powerStatus;
	}
	
	public boolean isKeyUnset() {
		return keyUnset;
	}
	
	public boolean areKeysNotProgrammed() {
		return keysNotProgrammed;
	}
	
	public Page getCurrentPage() {
		return currentPage;
	}
	
	public LabelErrors getLabelErrors() {
		return labelErrors;
	}
	
	@Override
	public String toString() {
		// Page and time are left out of this text.
		return String.format("firmwareVersion=%s, syncQuality=%d, keyUnset=%b, keysNotProgrammed=%b, powerStatus=%s, labelErrors=%d", firmwareVersion, syncQuality.getSyncQualityValue(), keyUnset, keysNotProgrammed, powerStatus, labelErrors.getErrorCode());
	}
	
}
