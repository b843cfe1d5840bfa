/*
 * Sets which ids Address.fromId treats as labels and which it puts in the slower-wakeup range. The
 * all-ones broadcast id, ids whose low byte is 0xFF, zero and values beyond 32 bits are not
 * labels.
 */
package at.draverel.esl.wireless;

import org.junit.Assert;
import org.junit.Test;

public class AddressTest {

    @Test
    public void broadcastIsNotLabel() {

        Address address = Address.fromId(0xFFFFFFFFL);

        Assert.assertFalse(address.isLabel());

    }

    @Test
    public void addressWithBroadcastByteIsNotLabel() {

        // Each id has the broadcast byte 0xFF as its low byte but a different high byte, so the
        // low byte alone rules out a label.
        Address address1 = Address.fromId(0xA10000FFL);
        Address address2 = Address.fromId(0xB10000FFL);
        Address address3 = Address.fromId(0xB20000FFL);
        Address address4 = Address.fromId(0x100000FFL);

        Assert.assertFalse(address1.isLabel());
        Assert.assertFalse(address2.isLabel());
        Assert.assertFalse(address3.isLabel());
        Assert.assertFalse(address4.isLabel());

    }

    @Test
    public void addressOutOfRangeIsNotLabel() {

        Address address1 = Address.fromId(0x0L);
        // 0x123456789 needs 33 bits, so it lies above every 32-bit id.
        Address address2 = Address.fromId(0x123456789L);

        Assert.assertFalse(address1.isLabel());
        Assert.assertFalse(address2.isLabel());

    }

    @Test
    public void validLabels() {

        // These cover the edges next to the rejected cases: low bytes 0x01 and 0xFE, and
        // 0xFFFFFFFE just below broadcast.
        Address address1 = Address.fromId(0x10000001L);
        Address address2 = Address.fromId(0x100000FEL);
        Address address3 = Address.fromId(0x10FFFFFEL);
        Address address4 = Address.fromId(0xFFFFFFFEL);

        Assert.assertTrue(address1.isLabel());
        Assert.assertTrue(address2.isLabel());
        Assert.assertTrue(address3.isLabel());
        Assert.assertTrue(address4.isLabel());

    }

    @Test
    public void isSlowerWakeup() {

        // 0xEFFFFFFE and 0xF0000000 sit on either side of the expected boundary, so only ids from
        // 0xF0000000 upward count as slower wakeup here.
        Address address1 = Address.fromId(0xB3000001L);
        Address address2 = Address.fromId(0xEFFFFFFEL);
        Address address3 = Address.fromId(0xF0000000L);
        Address address4 = Address.fromId(0xFFFFFFFEL);

        Assert.assertFalse(address1.isSlowerWakeup());
        Assert.assertFalse(address2.isSlowerWakeup());
        Assert.assertTrue(address3.isSlowerWakeup());
        Assert.assertTrue(address4.isSlowerWakeup());

    }

}
