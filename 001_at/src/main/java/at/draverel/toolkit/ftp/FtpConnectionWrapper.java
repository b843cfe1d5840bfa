package at.draverel.toolkit.ftp;

import at.draverel.toolkit.log.ESLLogger;

/**
 * Provides methods for executing parallel {@link FtpAction}
 * 
 */
public class FtpConnectionWrapper {

    static ESLLogger logger = ESLLogger.getLogger(FtpConnectionWrapper.class);

    /**
     * Executes a {@link FtpAction}, either in the calling thread or in a new
     * {@link Thread}, in which case the calling thread continues immediately
     * after the call
     * 
     * @param ftpAction
     *          the action to perform
     * @param blocking
     *          execute the action in the calling thread
     * @throws Exception
     *          when the blocking action fails
     */
    public static void doFtpAction(final FtpAction ftpAction, final boolean blocking) throws Exception {
        // Only the blocking path can throw to the caller.
        if (blocking) {
            ftpAction.doAction();
        } else {
            doActionInNewThread(ftpAction);
        }
    }

    /**
     * Executes a {@link FtpAction} at a new {@link Thread}
     * The FTPAction is called at a new {@link Thread} and the calling
     * thread continues immediately after the call
     * 
     * @param ftpAction
     *          the action to perform
     */
    private static void doActionInNewThread(final FtpAction ftpAction) {
        // The caller gets no handle to the thread, so it cannot wait for completion; failures in
        // the action are only logged and never reach the caller.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ftpAction.doAction();
                }
                catch (Exception e) {
                    logger.logException(e);
                }
            }
        });
        thread.start();
    }

}
