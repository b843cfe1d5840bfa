package at.draverel.toolkit.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that recognises a Unicode byte order mark (UTF-8, UTF-16 or UTF-32) at its
 * start, and can skip it, so that a reader does not see it as a character.
 */
public class UnicodeBOMInputStream extends FilterInputStream {

	private static final byte[][] BOMS = {
		{(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF},	// UTF-32 BE
		{(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00},	// UTF-32 LE
		{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},				// UTF-8
		{(byte) 0xFE, (byte) 0xFF},								// UTF-16 BE
		{(byte) 0xFF, (byte) 0xFE}								// UTF-16 LE
	};

	private final int bomLength;
	private boolean skipped = false;

	/**
	 * Reads up to four bytes to look for a byte order mark and pushes them back.
	 */
	public UnicodeBOMInputStream(InputStream inputStream) throws IOException {
		super(new PushbackInputStream(inputStream, 4));
		PushbackInputStream pushbackStream = (PushbackInputStream) in;

		byte[] head = new byte[4];
		int read = 0;
		int count;
		while (read < head.length && (count = pushbackStream.read(head, read, head.length - read)) > 0)
			read += count;

		bomLength = findBOMLength(head, read);
		if (read > 0)
			pushbackStream.unread(head, 0, read);
	}

	private static int findBOMLength(byte[] head, int read) {
		for (byte[] bom : BOMS) {
			if (read >= bom.length) {
				boolean matches = true;
				for (int i = 0; i < bom.length && matches; i++)
					matches = head[i] == bom[i];
				if (matches)
					return bom.length;
			}
		}
		return 0;
	}

	/**
	 * Skips the byte order mark if the stream starts with one; does nothing on a second call.
	 */
	public UnicodeBOMInputStream skipBOM() throws IOException {
		if (!skipped) {
			in.skip(bomLength);
			skipped = true;
		}
		return this;
	}
}
