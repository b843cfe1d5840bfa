package at.draverel.toolkit.outputstream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes everything on to the wrapped stream, except close: closing this stream only flushes, so
 * the wrapped stream stays open for its owner.
 */
public class WrapperOutputStream extends OutputStream
	{
	private final OutputStream outputStream;

	public WrapperOutputStream( OutputStream outputStream )
		{
		this.outputStream = outputStream;
		}

	@Override
	public void write( int b ) throws IOException
		{
		outputStream.write( b );
		}

	@Override
	public void write( byte[] b, int off, int len ) throws IOException
		{
		outputStream.write( b, off, len );
		}

	@Override
	public void flush() throws IOException
		{
		outputStream.flush();
		}

	@Override
	public void close() throws IOException
		{
		outputStream.flush();
		}
	}
