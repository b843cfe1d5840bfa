/*
 * Wraps a 32-bit hardware address and converts it between hex text, big-endian and little-endian
 * byte arrays, and a MAC-style string. Numeric ranges split the space into transmitter addresses
 * and label addresses, with 0 as undefined and 0xFFFFFFFF as broadcast, and isValid additionally
 * rules out any address whose lowest byte is 0xFF. Bits above the lowest byte carry an address
 * extension, a type identifier and a slower-wakeup marker. The low bits under a WakeupProfile mask
 * select a wakeup slot, and doNonSlotPartsMatch compares the remaining bits.
 */
package at.draverel.esl.wireless;

public class Address implements Comparable<Address> {

    /**
     * Eight hex digits, the same width that toString prints.
     */
    public static final String PATTERN = "[0-9a-fA-F]{8}";

    public static final long BROADCAST_ADDRESS = 0xFFFFFFFFL;
    public static final long UNDEFINED_ADDRESS = 0x00000000L;

    public static final long TRANSMITTER_ADDRESS_SPACE_START = 0x00000001L;
    /**
     * Transmitters use 0x00000001 to 0x0FFFFFFE and labels use 0x10000000 to 0xFFFFFFFE, so 0 and
     * 0xFFFFFFFF belong to neither.
     */
    public static final long TRANSMITTER_ADDRESS_SPACE_END = 0x0FFFFFFEL;
    public static final long LABEL_ADDRESS_SPACE_START = 0x10000000L;
    public static final long LABEL_ADDRESS_SPACE_END = 0xFFFFFFFEL;

    public static final Address BROADCAST = new Address(BROADCAST_ADDRESS);
    public static final Address UNDEFINED = new Address(UNDEFINED_ADDRESS);

    public static final int HARDWARE_ADDRESS_SIZE = 4;

    /**
     * Held in a long so addresses with the top bit set, such as 0xF0000000, stay positive and sort
     * numerically.
     */
    private final long hardwareAddress;

    public static Address fromId(long id) {
        return new Address(id);
    }

    public static Address fromSimplicitiAddress(byte[] address) {
        // Little-endian: {0x01, 0x02, 0x03, 0x04} gives 0x04030201.
        long hardwareAddress = (address[0] & 0xFFL) << 0 | (address[1] & 0xFFL) << 8 | (address[2] & 0xFFL) << 16
                | (address[3] & 0xFFL) << 24;

        // All-zero bytes return the shared UNDEFINED instance.
        return (hardwareAddress == 0L) ? UNDEFINED : new Address(hardwareAddress);
    }

    public static Address fromByteArray(byte[] address) {
        // Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304.
        long hardwareAddress = (address[3] & 0xFFL) << 0 | (address[2] & 0xFFL) << 8 | (address[1] & 0xFFL) << 16
                | (address[0] & 0xFFL) << 24;

        return (hardwareAddress == 0L) ? UNDEFINED : new Address(hardwareAddress);
    }

    public static Address fromString(String address) throws NumberFormatException {
        // Parses base-16 text in either case and throws NumberFormatException for non-hex input.
        long hardwareAddress = Long.parseLong(address, 16);
        return new Address(hardwareAddress);
    }

    private Address(long hardwareAddress) {
        this.hardwareAddress = hardwareAddress;
    }

    public boolean isBroadcast() {
        return (hardwareAddress == BROADCAST_ADDRESS);
    }

    public boolean isLabel() {
        // The range alone is not enough: 0x100000FF lies in the label range but fails isValid.
        return !isBroadcast() && (hardwareAddress >= LABEL_ADDRESS_SPACE_START) && (hardwareAddress <= LABEL_ADDRESS_SPACE_END) && isValid();
    }

    public boolean isTransmitter() {
        return !isBroadcast() && (hardwareAddress >= TRANSMITTER_ADDRESS_SPACE_START)
                && (hardwareAddress <= TRANSMITTER_ADDRESS_SPACE_END) && isValid();
    }

    /**
     * Returns whether this address is valid, i.e. its lowest byte is not 0xFF.
     *
     * @return Whether this address is valid.
     */
    public boolean isValid() {
        return ((hardwareAddress & 0xFFL) != 0xFFL);
    }

    public long getHardwareAddress() {
        return hardwareAddress;
    }

    public int getAddressExtension() {
        // Keeps bits 5 to 7 of the lowest byte without shifting them, so 0x100000F3 gives 0xE0.
        return (int) (hardwareAddress & 0xE0L);
    }

    public byte getTypeIdentifier() {
        // Top byte; the byte cast makes values of 0x80 and above negative, so 0xF0 comes back as
        // -16.
        return (byte) ((hardwareAddress & 0xFF000000L) >> 24);
    }

    public boolean isSlowerWakeup() {
        // True only when the top four bits are all set: 0xF0000001 is slower, 0xE0000001 is not.
        return (hardwareAddress & 0xF0000000L) >> 28 == 0xFL;
    }

    /**
     * Returns the SimpliciTI network address. It is little endian.
     *
     * @return The address bytes, least significant byte first.
     */
    public byte[] getSimplicitiAddress() {
        byte[] address = new byte[HARDWARE_ADDRESS_SIZE];

        address[0] = (byte) ((hardwareAddress & 0x000000FFL) >> 0);
        address[1] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
        address[2] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
        address[3] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);

        return address;
    }

    /**
     * Bytes 1 to 3 in little-endian order with the lowest byte dropped: 0x12345678 gives {0x56,
     * 0x34, 0x12}.
     */
    public byte[] getSimplicitiAddressPart() {
        byte[] address = new byte[3];

        address[0] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
        address[1] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
        address[2] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);

        return address;
    }

    public byte[] toByteArray() {
        byte[] address = new byte[HARDWARE_ADDRESS_SIZE];

        address[3] = (byte) ((hardwareAddress & 0x000000FFL) >> 0);
        address[2] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
        address[1] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
        address[0] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);

        return address;
    }

    /**
     * Two zero bytes, then the address least significant byte first: 0x12345678 gives
     * "00:00:78:56:34:12".
     */
    public String getIeeeMac() {
        byte[] address = new byte[6];

        address[0] = 0x00;
        address[1] = 0x00;
        address[2] = (byte) ((hardwareAddress & 0x000000FFL) >> 0);
        address[3] = (byte) ((hardwareAddress & 0x0000FF00L) >> 8);
        address[4] = (byte) ((hardwareAddress & 0x00FF0000L) >> 16);
        address[5] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);

        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", address[0], address[1], address[2], address[3], address[4],
                address[5]);
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits, which for a 32-bit address is the whole value, so equal
        // addresses hash alike.
        return (int) hardwareAddress;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Address)) {
            return false;
        }

        Address otherAddress = (Address) other;
        return (hardwareAddress == otherAddress.hardwareAddress);
    }

    @Override
    public int compareTo(Address other) {
        // Compares as longs, so 0xF0000000 sorts after 0x10000000.
        return (Long.valueOf(hardwareAddress).compareTo(other.hardwareAddress));
    }

    @Override
    public String toString() {
        return String.format("%08X", hardwareAddress);
    }

    public int getSlot() {
        // Lowest ten bits, 0 to 1023, the same width as the QUAD mask.
        return (int) (hardwareAddress & 0x03FF);
    }

    public int getWakeupSlot(WakeupProfile wakeupProfile) {
        // Under NORMAL (mask 0xFF), 0x12345678 has slot 0x78, which is 120.
        return (int) (hardwareAddress & wakeupProfile.getMask());
    }

    public boolean doNonSlotPartsMatch(Address otherAddress, long realWakeupMask) {
        // True when the two addresses differ only inside the mask: with mask 0xFF, 0x12345678 and
        // 0x123456AB match.
        return (hardwareAddress & ~realWakeupMask) == (otherAddress.hardwareAddress & ~realWakeupMask);
    }
}
