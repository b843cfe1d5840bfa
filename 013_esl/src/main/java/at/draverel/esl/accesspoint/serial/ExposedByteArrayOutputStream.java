/*
 * Exposes the internal buffer without copying; only its first size() bytes hold written data, and
 * growth replaces the buffer.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream{
	public ExposedByteArrayOutputStream(int size) {
        super(size);
    }
	
	public byte[] getBackingArray() {
		return buf;
	}
}
