/*
 * Wraps a 32-bit radio hardware address held in a long. It converts that value to and from hex
 * strings, big-endian byte arrays and the byte order the Simpliciti methods use, where the lowest
 * byte comes first. Instances are built only through the static factories. Numeric ranges decide
 * whether an address counts as broadcast, transmitter or label. The low bits give the timing slot,
 * and a WakeupProfile mask sets how many of those bits count. Equality, hashing and ordering all
 * compare the numeric value.
 */
package at.draverel.esl.wireless;

public class Address implements Comparable<Address> {
	
	public final static String PATTERN = "[0-9a-fA-F]{8}";
	
	public final static long BROADCAST_ADDRESS = 0xFFFFFFFFL;
	public final static long UNDEFINED_ADDRESS = 0x00000000L;
	public final static long TRANSMITTER_ADDRESS_SPACE_START = 0x00000001L;
	public final static long TRANSMITTER_ADDRESS_SPACE_END = 0x0FFFFFFEL;
	public final static long LABEL_ADDRESS_SPACE_START = 0x10000000L;
	public final static long LABEL_ADDRESS_SPACE_END = 0xFFFFFFFEL;
	public final static Address BROADCAST = new Address(0xFFFFFFFFL);
	public final static Address UNDEFINED = new Address(0x00000000L);
	public final static int HARDWARE_ADDRESS_SIZE = 4;
	
	private final long hardwareAddress;
	
	public static Address fromId(final long id) {
		return new Address(id);
	}
	
	public static Address fromSimplicitiAddress(final byte[] address) {
		// Reads the lowest byte first, so {0x78, 0x56, 0x34, 0x12} yields 0x12345678; the array
		// needs at least four elements.
		final long hardwareAddress = ((address[0] & 0xFFL) << 0) | ((address[1] & 0xFFL) << 8) | ((address[2] & 0xFFL) << 16) | ((address[3] & 0xFFL) << 24);
		return new Address(hardwareAddress);
	}
	
	public static Address fromByteArray(final byte[] address) {
		// Reads the highest byte first, so {0x12, 0x34, 0x56, 0x78} yields 0x12345678; this is the
		// inverse of toByteArray.
		final long hardwareAddress = ((address[3] & 0xFFL) << 0) | ((address[2] & 0xFFL) << 8) | ((address[1] & 0xFFL) << 16) | ((address[0] & 0xFFL) << 24);
		return new Address(hardwareAddress);
	}
	
	public static Address fromString(final String address) throws NumberFormatException {
		// Parses the text as hexadecimal, so "1000ABCD" gives 0x1000ABCD; text that is not hex
		// throws NumberFormatException.
		final long hardwareAddress = Long.parseLong(address, 16);
		return new Address(hardwareAddress);
	}
	
	private Address(final long hardwareAddress) {
		this.hardwareAddress = hardwareAddress;
	}
	
	public boolean isBroadcast() {
		return hardwareAddress == BROADCAST_ADDRESS;
	}
	
	public boolean isLabel() {
		// A label needs a value from 0x10000000 to 0xFFFFFFFE and a lowest byte other than 0xFF.
		// For example, 0x100000FF fails because isValid rejects it.
		return !isBroadcast() && hardwareAddress >= LABEL_ADDRESS_SPACE_START && hardwareAddress <= LABEL_ADDRESS_SPACE_END && isValid();
	}
	
	public boolean isTransmitter() {
		return !isBroadcast() && hardwareAddress >= TRANSMITTER_ADDRESS_SPACE_START && hardwareAddress <= TRANSMITTER_ADDRESS_SPACE_END && isValid();
	}
	
	public boolean isValid() {
		// Any address whose lowest byte is 0xFF is invalid, and this includes broadcast.
		return (hardwareAddress & 0xFF) != 0xFF;
	}
	
	public long getHardwareAddress() {
		return hardwareAddress;
	}
	
	public byte getTypeIdentifier() {
		// The type identifier is the top byte, so 0x1A000001 yields 0x1A.
		return (byte) ((hardwareAddress & 0xFF000000L) >> 24);
	}
	
	public boolean isSlowerWakeup() {
		// True when the top four bits are all set, as in 0xF0001234; WakeupProfileMapping then
		// picks its SLOWER mapping.
		return ((hardwareAddress & 0xF0000000L) >> 28) == 0xFL;
	}
	
	public byte[] getSimplicitiAddress() {
		final byte[] address = new byte[HARDWARE_ADDRESS_SIZE];
		// Writes the same lowest-byte-first order that fromSimplicitiAddress reads, so the two
		// methods round-trip.
		address[0] = (byte) ((hardwareAddress & 0x000000FFL) >> 0);
		address[1] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
		address[2] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
		address[3] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
		return address;
	}
	
	public byte[] getSimplicitiAddressPart() {
		final byte[] address = new byte[HARDWARE_ADDRESS_SIZE - 1];
		// Omits the lowest byte and returns only the upper three bytes, again lowest first.
		address[0] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
		address[1] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
		address[2] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
		return address;
	}
	
	public byte[] toByteArray() {
		final byte[] address = new byte[HARDWARE_ADDRESS_SIZE];
		address[3] = (byte) ((hardwareAddress & 0x000000FFL) >> 0);
		address[2] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
		address[1] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
		address[0] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
		return address;
	}
	
	public String getIeeeMac() {
		final byte[] address = new byte[HARDWARE_ADDRESS_SIZE + 2];
		// Pads two zero bytes in front of the lowest-byte-first address, so 0x12345678 becomes
		// 00:00:78:56:34:12.
		address[0] = 0;
		address[1] = 0;
		address[2] = (byte) ((hardwareAddress & 0x000000FFL) >> 0);
		address[3] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
		address[4] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
		address[5] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", address[0], address[1], address[2], address[3], address[4], address[5]);
	}
	
	@Override
	public int hashCode() {
		// Keeps the low 32 bits of the value; equal addresses hold equal values, so this stays
		// consistent with equals.
		return (int) hardwareAddress;
	}
	
	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof Address)) {
			return false;
		} else {
			final Address otherAddress = (Address) other;
			return hardwareAddress == otherAddress.hardwareAddress;
		}
	}
	
	@Override
	public int compareTo(final Address other) {
		return Long.valueOf(hardwareAddress).compareTo(other.hardwareAddress);
	}
	
	@Override
	public String toString() {
		return String.format("%08X", hardwareAddress);
	}
	
	public int getSlot() {
		// The slot is the low ten bits, a value from 0 to 1023.
		return (int) (hardwareAddress & 0x3FF);
	}
	
	public int getWakeupSlot(final WakeupProfile wakeupProfile) {
		// Masks with the profile's bit mask. Under NORMAL (0xFF), 0x10000234 gives 0x34, which is
		// 52.
		return (int) (hardwareAddress & wakeupProfile.getMask());
	}
}
