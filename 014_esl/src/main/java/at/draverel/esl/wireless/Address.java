/*
 * Wraps a 32-bit wireless address held in a long and converts it between byte arrays in either
 * byte order, hex text and a MAC-style string. The upper range is for labels, the lower range for
 * transmitters, all-ones is broadcast and zero is undefined. Any address whose low byte is FF
 * counts as invalid, and the sequence classes step around such values. Equality, hashing and
 * ordering all use the numeric value.
 */
package at.draverel.esl.wireless;

public class Address implements Comparable<Address> {

    public static final String PATTERN = "[0-9a-fA-F]{8}";

    public static final long BROADCAST_ADDRESS = 0xFFFFFFFFL;

    public static final long UNDEFINED_ADDRESS = 0x00000000;

    public static final long TRANSMITTER_ADDRESS_SPACE_START = 0x00000001;

    /**
     * 0x0FFFFFFF lies between the transmitter and label ranges and belongs to neither.
     */
    public static final long TRANSMITTER_ADDRESS_SPACE_END = 0x0FFFFFFEL;

    public static final long LABEL_ADDRESS_SPACE_START = 0x10000000;

    public static final long LABEL_ADDRESS_SPACE_END = 0xFFFFFFFEL;

    public static final Address BROADCAST = new Address(BROADCAST_ADDRESS);

    public static final Address UNDEFINED = new Address(UNDEFINED_ADDRESS);

    public static final int HARDWARE_ADDRESS_SIZE = 4;

    private final long hardwareAddress;

    public static Address fromId(long id) {
        // No range or validity check; any long is stored as given.
        return new Address(id);
    }

    /*
     * Creates a Simplisiti Address from a little endian addressPart
     */
    public static Address fromSimplicitiAddress(byte[] address) {
        // Reads bytes 0..3 least significant first: {0x78,0x56,0x34,0x12} gives 0x12345678.
        // Masking with 0xFFL keeps negative bytes from sign-extending.
        long hardwareAddress = ((address[0] & 0xFFL) << 0)
                | ((address[1] & 0xFFL) << 8) | ((address[2] & 0xFFL) << 16)
                | ((address[3] & 0xFFL) << 24);
        return new Address(hardwareAddress);
    }

    /*
     * Creates a Simplisiti Address from big endian addressPart
     */
    public static Address fromByteArray(byte[] address) {
        // Reads the same four bytes most significant first: {0x12,0x34,0x56,0x78} gives
        // 0x12345678. Arrays shorter than four throw ArrayIndexOutOfBoundsException, and extra
        // bytes are ignored.
        long hardwareAddress = ((address[3] & 0xFFL) << 0)
                | ((address[2] & 0xFFL) << 8) | ((address[1] & 0xFFL) << 16)
                | ((address[0] & 0xFFL) << 24);
        return new Address(hardwareAddress);
    }

    public static Address fromString(String address) throws NumberFormatException {
        // PATTERN is not applied here: any text Long.parseLong accepts in base 16 is stored, and
        // other text throws NumberFormatException.
        long hardwareAddress = Long.parseLong(address, 16);
        return new Address(hardwareAddress);
    }

    private Address(long hardwareAddress) {
        this.hardwareAddress = hardwareAddress;
    }

    public boolean isBroadcast() {
        return hardwareAddress == BROADCAST_ADDRESS;
    }

    public boolean isLabel() {
        // A label lies inside 0x10000000..0xFFFFFFFE and its low byte is not FF, so 0x12345678 is
        // a label but 0x123456FF is not.
        return !isBroadcast()
                && hardwareAddress >= LABEL_ADDRESS_SPACE_START
                && hardwareAddress <= LABEL_ADDRESS_SPACE_END && isValid();
    }

    public boolean isTransmitter() {
        return !isBroadcast()
                && hardwareAddress >= TRANSMITTER_ADDRESS_SPACE_START
                && hardwareAddress <= TRANSMITTER_ADDRESS_SPACE_END
                && isValid();
    }

    public boolean isValid() {
        // Invalid exactly when the low byte is FF, which also makes BROADCAST invalid.
        return (hardwareAddress & 0xFF) != 0xFF;
    }

    public long getHardwareAddress() {
        return hardwareAddress;
    }

    public byte getTypeIdentifier() {
        // Top byte of the address, e.g. 0x12345678 gives 0x12; values of 0x80 and above come back
        // negative as a byte.
        return (byte) ((this.hardwareAddress & 0xFF000000L) >> 24);
    }

    public byte[] getSimplicitiAddress() {
        byte[] address = new byte[4];
        address[0] = (byte) ((hardwareAddress & 0x000000FF) >> 0);
        address[1] = (byte) ((hardwareAddress & 0x0000FF00) >> 8);
        address[2] = (byte) ((hardwareAddress & 0x00FF0000) >> 16);
        address[3] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
        return address;
    }

    /**
     * Drops the low byte and returns the other three least significant first: 0x12345678 gives
     * {0x56,0x34,0x12}.
     */
    public byte[] getSimplicitiAddressPart() {
        byte[] address = new byte[3];
        address[0] = (byte) ((hardwareAddress & 0x0000FF00) >> 8);
        address[1] = (byte) ((hardwareAddress & 0x00FF0000) >> 16);
        address[2] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
        return address;
    }

    public byte[] toByteArray() {
        byte[] address = new byte[4];
        address[3] = (byte) ((hardwareAddress & 0x000000FF) >> 0);
        address[2] = (byte) ((hardwareAddress & 0x0000FF00) >> 8);
        address[1] = (byte) ((hardwareAddress & 0x00FF0000) >> 16);
        address[0] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
        return address;
    }

    /**
     * Two zero bytes followed by the address least significant first: 0x12345678 gives
     * 00:00:78:56:34:12.
     */
    public String getIeeeMac() {
        byte[] address = new byte[6];
        address[0] = 0;
        address[1] = 0;
        address[2] = (byte) ((hardwareAddress & 0x000000FF) >> 0);
        address[3] = (byte) ((hardwareAddress & 0x0000FF00) >> 8);
        address[4] = (byte) ((hardwareAddress & 0x00FF0000) >> 16);
        address[5] = (byte) ((hardwareAddress & 0xFF000000L) >> 24);
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", address[0],
                address[1], address[2], address[3], address[4], address[5]);
    }

    @Override
    public int hashCode() {
        // Truncating to int loses nothing for 32-bit values, so this stays consistent with equals.
        return (int) hardwareAddress;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Address)) {
            return false;
        }
        Address otherAddress = (Address) other;
        return hardwareAddress == otherAddress.hardwareAddress;
    }

    @Override
    public int compareTo(Address other) {
        return Long.valueOf(hardwareAddress).compareTo(
                other.hardwareAddress);
    }

    @Override
    public String toString() {
        return String.format("%08X", hardwareAddress);
    }

    public int getSlot() {
        // Low byte as 0..255, e.g. 0x12345678 gives 0x78 (120); 255 marks an invalid address.
        return (int) (hardwareAddress & 0xff);
    }
}
