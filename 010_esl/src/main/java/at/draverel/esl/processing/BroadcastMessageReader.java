/*
 * Turns raw broadcast bytes into a string, accepting either a Java-serialized String object or
 * plain UTF-8 text.
 */
package at.draverel.esl.processing;

import at.draverel.toolkit.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamConstants;

public class BroadcastMessageReader {
    public String readMessageString(final byte[] data) throws IOException, ClassNotFoundException {
        // At least eight bytes are required because the header check reads the first seven bytes
        // without bounds checks.
        if (data == null || data.length < 8) {
            // received garbage
            throw new IOException( "Invalid broadcast message data" );
        }
        if (isCreatedFromObjectOutputStream( data )) {
            final ByteArrayInputStream dataStream = new ByteArrayInputStream( data );
            final ObjectInputStream objectInputStream = new ObjectInputStream( dataStream );
            try {
                return (String) objectInputStream.readObject();
            } finally {
                StreamUtils.close( objectInputStream );
                StreamUtils.close( dataStream );
            }
        } else {
            return new String( data, "UTF-8" );
        }
    }

    private boolean isCreatedFromObjectOutputStream(final byte[] data) {
        // A serialized string is recognised by the stream magic, the stream version, the TC_STRING
        // type code and a nonzero two-byte big-endian length. A serialized "abc" carries length 3
        // and is deserialized; data that does not start with these bytes falls through to UTF-8
        // decoding.
        final short header = (short) ((data[0] << 8) | (data[1] & 0xff));
        final short version = (short) ((data[2] << 8) | (data[3] & 0xff));
        final byte message_type = data[4];
        final int length = ((data[5] & 0xff) << 8) | (data[6] & 0xff);
        return header == ObjectStreamConstants.STREAM_MAGIC &&
                version == ObjectStreamConstants.STREAM_VERSION &&
                message_type == ObjectStreamConstants.TC_STRING &&
                length > 0;
    }
}
