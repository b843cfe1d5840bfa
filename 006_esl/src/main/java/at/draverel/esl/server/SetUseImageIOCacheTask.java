/*
 * Keeps ImageIO's global disk-cache setting in line with configuration. The constructor applies
 * the configured value once, and each run re-reads it and calls ImageIO.setUseCache only when it
 * changed. The static field is shared by all instances, so creating a new instance re-applies the
 * value.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ESLProcessingTask;

import javax.imageio.ImageIO;

public class SetUseImageIOCacheTask implements ESLProcessingTask {

    private static volatile boolean useImageIOCache;

    public SetUseImageIOCacheTask() {
        useImageIOCache = Config.isUseImageIOCache();
        ImageIO.setUseCache(useImageIOCache);
    }

    @Override
    public void run() throws Exception {
        boolean newUseImageIOCache = Config.isUseImageIOCache();
        // value only needs to be updated if it has changed
        if (useImageIOCache != newUseImageIOCache) {
            useImageIOCache = newUseImageIOCache;
            ImageIO.setUseCache(useImageIOCache);
        }
    }
}
