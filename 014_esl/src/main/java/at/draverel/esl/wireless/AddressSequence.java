/*
 * Walks addresses upward by one, jumping by two when the low byte is FE so the next address never
 * ends in FF.
 */
package at.draverel.esl.wireless;

import at.draverel.toolkit.Sequence;

public class AddressSequence implements Sequence<Address> {

    private final Address value;

    public AddressSequence(Address value) {
        this.value = value;
    }

    @Override
    public Address value() {
        return value;
    }

    public Sequence<Address> next() {
        long hardwareAddress = value.getHardwareAddress();
        // Example: 0x100012FE plus 2 gives 0x10001300.
        long increment = ((hardwareAddress & 0xFF) == 0xFE) ? 2 : 1;
        return new AddressSequence(Address.fromId(hardwareAddress + increment));
    }
}
