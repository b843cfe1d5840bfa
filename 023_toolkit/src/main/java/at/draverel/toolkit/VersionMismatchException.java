/*
 * Checked exception for a version mismatch, with its message formatted by String.format from a
 * pattern and arguments, or built from two versions.
 */
package at.draverel.toolkit;

public class VersionMismatchException extends Exception
{

    /**
     * A null message stays null instead of being formatted.
     */
    public VersionMismatchException(String message, Object... args)
    {
        super(message != null ? String.format(message, args) : null);
    }

    public VersionMismatchException(Throwable nestedException, String message, Object... args)
    {
        super(message != null ? String.format(message, args) : null, nestedException);
    }

    public VersionMismatchException(Throwable nestedException)
    {
        super(nestedException);
    }

    /**
     * If either version is null, the message is null.
     */
    public VersionMismatchException(Version currentVersion, Version version)
    {
        super((currentVersion != null && version != null) ? "The version " + version.getVersionString() + " does not match the current version " + currentVersion.getVersionString() : null);
    }
}
