/*
 * Checks how a SyncQuality built from one status byte splits it into an RSSI level, an LQI level
 * and a continuous sync count.
 */
package at.draverel.esl.core;

import org.junit.Assert;
import org.junit.Test;

public class SyncQualityTest
{

    @Test
    public void syncQuality11()
    {
        final SyncQuality syncQuality = new SyncQuality(0x0B);

        Assert.assertEquals(LinkQuality.GOOD, syncQuality.getSyncRssiLevel());
        Assert.assertEquals(LinkQuality.PERFECT, syncQuality.getSyncLqiLevel());
        Assert.assertEquals(0L, syncQuality.getContinuousSyncCount());
    }

    @Test
    public void syncQuality15()
    {
        // 0x0F differs from 0x0B only in bit 2, and only the RSSI level changes, from GOOD to
        // PERFECT.
        final SyncQuality syncQuality = new SyncQuality(0x0F);

        Assert.assertEquals(LinkQuality.PERFECT, syncQuality.getSyncRssiLevel());
        Assert.assertEquals(LinkQuality.PERFECT, syncQuality.getSyncLqiLevel());
        Assert.assertEquals(0L, syncQuality.getContinuousSyncCount());
    }

    @Test
    public void syncQuality59()
    {
        // 0x3B adds bits 4 and 5 to 0x0B. Both levels stay as they were for 0x0B, and the count
        // becomes 0x30, that is 48.
        final SyncQuality syncQuality = new SyncQuality(0x3B);

        Assert.assertEquals(LinkQuality.GOOD, syncQuality.getSyncRssiLevel());
        Assert.assertEquals(LinkQuality.PERFECT, syncQuality.getSyncLqiLevel());
        Assert.assertEquals(48L, syncQuality.getContinuousSyncCount());
    }
}
