/*
 * Steps through addresses in an order that counts on the low byte rotated by three bits, then
 * skips invalid ones by recursing.
 */
package at.draverel.esl.wireless;

import at.draverel.toolkit.Sequence;

public class PoolAddressSequence implements Sequence<Address> {

    private final Address value;

    public PoolAddressSequence(Address value) {
        this.value = value;
    }

    @Override
    public Address value() {
        return value;
    }

    public Sequence<Address> next() {
        long hardwareAddress = value.getHardwareAddress();

        // Rotates the low byte left by three, keeps the upper 24 bits and adds one; a carry out of
        // the rotated byte moves into bit 8.
        long increment = (((hardwareAddress & 0xE0) >> 5)
                | ((hardwareAddress & 0x1F) << 3) | (hardwareAddress & 0xFFFFFF00L)) + 1;

        // Rotating back right by three makes low bytes run 0x00, 0x20, 0x40 ... 0xE0, then 0x01,
        // 0x21, for example 0xE0 to 0x07, then 0x08, then back to 0x01.
        hardwareAddress = ((increment & 0x07) << 5)
                | ((increment & 0xF8) >> 3) | (increment & 0xFFFFFF00L);

        Address newAddress = Address.fromId(hardwareAddress);
        if (!newAddress.isValid()) {
            return new PoolAddressSequence(newAddress).next();
        }
        return new PoolAddressSequence(newAddress);
    }
}
