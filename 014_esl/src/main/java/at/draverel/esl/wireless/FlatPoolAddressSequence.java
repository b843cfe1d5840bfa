/*
 * Steps through addresses by plain increment while skipping any address whose low byte is FF.
 */
package at.draverel.esl.wireless;

import at.draverel.toolkit.Sequence;

public class FlatPoolAddressSequence implements Sequence<Address> {

    private Address value;

    public FlatPoolAddressSequence(Address value) {
        this.value = value;
    }

    @Override
    public Address value() {
        return value;
    }

    public Sequence<Address> next() {
        long hardwareAddress = value.getHardwareAddress();
        Address newAddress = Address.fromId(hardwareAddress + 1);
        // Recursing once more skips the invalid value: 0x100000FE goes to 0x100000FF, which is
        // invalid, and so on to 0x10000100.
        if (!newAddress.isValid()) {
            return new FlatPoolAddressSequence(newAddress).next();
        }
        return new FlatPoolAddressSequence(newAddress);
    }
}
