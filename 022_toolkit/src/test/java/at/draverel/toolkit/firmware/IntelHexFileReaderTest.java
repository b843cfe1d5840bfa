/*
 * Checks IntelHexFileReader.read against HEX files in a classpath resource directory. Files
 * expected to be valid must yield a segment whose first 16 bytes and last two CRC bytes match the
 * expected arrays. Files expected to be rejected must make read throw IOException. Each test
 * resolves the directory, names a file and hands off to testFirmwareFile.
 */
package at.draverel.toolkit.firmware;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class IntelHexFileReaderTest {
    
    /**
     * Resolved through the class loader; if the directory is not on the classpath, getResource
     * returns null and resource.getPath() throws NullPointerException.
     */
    private static final String FIRMWARE_DIRECTORY = "data/IntelHexFileReaderTest";
    
    @Test
    public void testCC2510FirmwareFile() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        File firmwareFile = new File(resource.getPath(), "ESLG2_023B_SVN3363_3.1.1_4.2_E4_UC8176d_LOTP_2M_WB_OSSIALOOP_BOOT.hex");
        
        // These are the first 16 bytes of the returned segment, which sit bytesToIgnore bytes into
        // the decoded data rather than in the file's first record.
        byte[] expectedFirstLine = new byte[] {
            (byte)0x02, (byte)0x08, (byte)0xD3, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF
        };
        
        // The last two segment bytes, low byte first, so verifyChecksum accepted a CRC of 0xEBC0.
        byte[] expectedChecksum = { (byte)0xC0, (byte)0xEB };
        
        testFirmwareFile(firmwareFile, expectedFirstLine, expectedChecksum, true);
    }
    
    @Test
    public void testCC2650FirmwareFile() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        
        File firmwareFile = new File(resource.getPath(), "ESL_G2_cc26xx_AP_CISCO_PCIE_V1.2.3.hex");
        
        byte[] expectedFirstLine = new byte[] {
            (byte)0x00, (byte)0x50, (byte)0x00, (byte)0x20,
            (byte)0x49, (byte)0x77, (byte)0x00, (byte)0x00,
            (byte)0x59, (byte)0x77, (byte)0x00, (byte)0x00,
            (byte)0x61, (byte)0x77, (byte)0x00, (byte)0x00
        };
    
        byte[] expectedChecksum = { (byte)0xD0, (byte)0xA8 };
        
        testFirmwareFile(firmwareFile, expectedFirstLine, expectedChecksum, true);
    }
    
    @Test
    public void testSilabsFirmwareFile() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        File firmwareFile = new File(resource.getPath(), "ESL_G2_EFR32FG14V132_production-test-fw_BUGGY_DO_NOT_USE_FOR_PRODUCTION.hex");
    
        byte[] expectedFirstLine = new byte[] {
            (byte)0x00, (byte)0x80, (byte)0x00, (byte)0x20,
            (byte)0x75, (byte)0x99, (byte)0x01, (byte)0x00,
            (byte)0x3B, (byte)0x59, (byte)0x00, (byte)0x00,
            (byte)0x59, (byte)0x83, (byte)0x00, (byte)0x00,
        };
    
        byte[] expectedChecksum = { (byte)0x9D, (byte)0x51 };
        
        testFirmwareFile(firmwareFile, expectedFirstLine, expectedChecksum, true);
    }
    
    @Test
    public void testSilabs512kFirmwareFile() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        File firmwareFile = new File(resource.getPath(), "MCU_EFR32FG22C121_512k_Flash_192k_FW_HACK.hex");
        
        byte[] expectedFirstLine = new byte[] {
            (byte)0x00, (byte)0x08, (byte)0x00, (byte)0x20,
            (byte)0xC7, (byte)0x98, (byte)0x01, (byte)0x00,
            (byte)0xB9, (byte)0x9D, (byte)0x01, (byte)0x00,
            (byte)0x9D, (byte)0xFB, (byte)0x00, (byte)0x00,
        };
        
        byte[] expectedChecksum = { (byte)0xB5, (byte)0x05 };
        
        testFirmwareFile(firmwareFile, expectedFirstLine, expectedChecksum, true);
    }

    @Test
    public void testSilabsFirmwareFileInvalidChecksum() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        // Expects rejection; read rejects a file only when parsing fails or no format passes both
        // the CRC check and the info block check.
        File firmwareFile = new File(resource.getPath(), "ESL_G2_EFR32FG14V132_OTA_UPDATE_TEST_3.2.0_INVALID_CHECKSUM.hex");
        testFirmwareFile(firmwareFile, null, null, false);
    }
    
    @Test
    public void testSilabsFirmwareFileInvalidMCUType() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        File firmwareFile = new File(resource.getPath(), "ESL_G2_EFR32FG14V132_OTA_UPDATE_TEST_3.2.0_INVALID_MCU_TYPE.hex");
        testFirmwareFile(firmwareFile, null, null, false);
    }
    
    @Test
    public void testInvalidFirmwareFile() {
        URL resource = getClass().getClassLoader().getResource(FIRMWARE_DIRECTORY);
        File firmwareFile= new File(resource.getPath(), "LOREM_IPSUM.hex");
        testFirmwareFile(firmwareFile, null, null, false);
    }
    
    /**
     * isValid only matters when read throws: then the test fails only for files expected to be
     * valid.
     */
    private void testFirmwareFile(File firmwareFile, byte[] expectedFirstLine, byte[] expectedChecksum, boolean isValid) {
        try {
            byte[] read = IntelHexFileReader.read(firmwareFile);
            
            byte[] firstLine = Arrays.copyOfRange(read, 0, 16);
            // The last two bytes of the segment are the stored CRC that verifyChecksum compared.
            byte[] checksum  = Arrays.copyOfRange(read, read.length -2, read.length);
            
            // For files expected to be rejected the expected arrays are null, so if read returns a
            // segment anyway, assertArrayEquals fails on the null expectation.
            Assert.assertArrayEquals(expectedFirstLine, firstLine);
            Assert.assertArrayEquals(expectedChecksum, checksum);
        }
        catch (IOException exception) {
            if(isValid) {
                Assert.fail();
            }
        }
    }
    
}
