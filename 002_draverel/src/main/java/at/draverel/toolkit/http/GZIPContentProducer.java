/*
 * Compresses the output of another ContentProducer with gzip while it is being written;
 * BasicHttpRequestHandler wraps producers in it when the client accepts gzip.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.outputstream.WrapperOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ContentProducer;

public class GZIPContentProducer implements ContentProducer
	{
	private ContentProducer childContentProducer;

	public GZIPContentProducer( ContentProducer childContentProducer )
		{
		this.childContentProducer = childContentProducer;
		}

	/**
	 * @param outputStream {@link OutputStream}
	 *
	 * @throws IOException
	 */
	@Override
	public void writeTo( OutputStream outputStream ) throws IOException
		{
		GZIPOutputStream gzipOutputStream = null;
		try
			{
			// finish writes the gzip trailer. The close in finally also runs when the child
			// producer throws, and it reaches the WrapperOutputStream rather than the caller's
			// stream directly.
			gzipOutputStream = new GZIPOutputStream( new WrapperOutputStream( outputStream ) );
			childContentProducer.writeTo( gzipOutputStream );
			gzipOutputStream.finish();
			}
		finally
			{
			StreamUtils.close( gzipOutputStream );
			}
		}

	}
