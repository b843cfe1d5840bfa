/*
 * Checks CRC16 through the Checksum interface. Four bytes give 0xB4BC, and a message followed by
 * its checksum's high and then low byte gives 0. Starting from 0xB4BC through the constructor and
 * adding those two bytes also gives 0.
 */
package at.draverel.toolkit.checksum;

import org.junit.Assert;
import org.junit.Test;

public class CRC16Test {

    @Test
    public void calculateChecksum() {
        Checksum crc16 = new CRC16();
        crc16.calc(0x03);
        crc16.calc(0x41);
        crc16.calc(0x42);
        crc16.calc(0x43);
        Assert.assertEquals(0xB4BC, crc16.getChecksum());
    }

    @Test
    public void verifyChecksum() {
        Checksum crc16 = new CRC16(0xB4BC);
        crc16.calc(0xb4);
        crc16.calc(0xbc);
        Assert.assertEquals(0, crc16.getChecksum());
    }

    @Test
    public void calculcateChecksum2() {
        Checksum crc16 = new CRC16();
        crc16.calc(0x05);
        crc16.calc(0xa0);
        crc16.calc(0x00);
        crc16.calc(0x80);
        crc16.calc(0xcf);
        crc16.calc(0xa7);
        Assert.assertEquals(0, crc16.getChecksum());
    }

}
