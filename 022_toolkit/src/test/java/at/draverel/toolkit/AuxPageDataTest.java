package at.draverel.toolkit;

import at.draverel.toolkit.checksum.CRC16;

import org.junit.Assert;
import org.junit.Test;

/**
 * The page sent to a label: revision, payload, 0xFF padding up to a multiple of 32 bytes, then
 * the CRC16 high byte first.
 */
public class AuxPageDataTest {

    @Test
    public void testPageOfExactlyOneBlock() {
        // Revision, 29 payload bytes and the checksum fill one block of 32 bytes exactly.
        byte[] page = new AuxPageData((byte) 7, (byte) 1, new byte[29]).prepareData();
        Assert.assertEquals(32, page.length);
        Assert.assertEquals(7, page[0]);

        // Feeding the page with its checksum brings the register back to zero.
        CRC16 crc16 = new CRC16();
        for (byte b : page) {
            crc16.calc(b);
        }
        Assert.assertEquals(0, crc16.getChecksum());
    }
}
