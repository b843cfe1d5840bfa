/*
 * Checked exception for FTP failures, built from a String.format message (a null message stays
 * null) or a wrapped cause.
 */
package at.draverel.toolkit.ftp;

public class FtpException extends Exception
{

    public FtpException(final String message, final Object... args)
    {
        super(message != null ? String.format(message, args) : null);
    }

    public FtpException(final Throwable nestedException)
    {
        super(nestedException);
    }
}
