/*
 * Checked exception whose constructors build the message with String.format from a pattern and
 * arguments, keep a null message as null, and can wrap a cause.
 */
package at.draverel.toolkit.ftp;

public class SkipResourceException extends Exception
{

	public SkipResourceException(String message, Object... args)
	{
		super(message != null ? String.format(message, args) : null);
	}

	public SkipResourceException(Throwable nestedException, String message, Object ... args)
	{
		super(message != null ? String.format(message, args) : null, nestedException);
	}

	public SkipResourceException(Throwable nestedException)
	{
		super(nestedException);
	}

}
