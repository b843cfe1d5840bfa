/*
 * Checked import failure; the message is a String.format pattern over args, and a null message
 * stays null.
 */
package at.draverel.toolkit.file;

public class ImportRecordException extends Exception
{

	public ImportRecordException(String message, Object... args)
	{
		super(message != null ? String.format(message, args) : null);
	}

	public ImportRecordException(Throwable nestedException)
	{
		super(nestedException);
	}
}
