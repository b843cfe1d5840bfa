package at.draverel.esl.persistence.maintenance;

import org.junit.Assert;
import org.junit.Test;

public class DatabaseMaintenanceOptionsTest {

    @Test
    public void compressArgumentSelectsType() {
        Assert.assertEquals(CompressType.FULL_COMPRESS, CompressType.getCompressTypeFromString("full"));
        Assert.assertEquals(CompressType.PURGE_ROWS_COMPRESS, CompressType.getCompressTypeFromString("purge-rows"));
        Assert.assertEquals(CompressType.INPLACE_COMPRESS, CompressType.getCompressTypeFromString("unknown"));
    }

    @Test
    public void onlyRequestedMaintenanceShutsTheServiceDown() {
        Assert.assertFalse(new DatabaseMaintenanceOptions(false, false, null, false, false, null).isShutdownService());
        DatabaseMaintenanceOptions compress = new DatabaseMaintenanceOptions(false, false, CompressType.FULL_COMPRESS, false, false, null);
        Assert.assertTrue(compress.isCompress());
        Assert.assertTrue(compress.isShutdownService());
    }
}
