package at.draverel.toolkit.ftp;

/**
 * All ftp action should implement this interface 
 * 
 */
public interface FtpAction {

    /**
     * Executes a ftp action
     * 
     * @throws Exception
     *            when an exception occurs
     */
    public void doAction() throws Exception;

}
