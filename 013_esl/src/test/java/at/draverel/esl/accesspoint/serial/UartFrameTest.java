/*
 * Checks UART frames both ways. frame encodes the given bytes through UartLowlevelOutputFrame into
 * their wire form, and body drains what UartLowlevelFrame.loadFrame parsed. One test sends a frame
 * through a running UartWriter over a pipe that already holds two zero bytes. The other feeds
 * broken encodings to loadFrame and expects a FrameException with an exact message.
 */
package at.draverel.esl.accesspoint.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

/**
 * UART framing between the access point and its radio: [length][header 0xA0..0xAF][body][CRC16].
 */
public class UartFrameTest {

    /**
     * Each int is cast to a byte, so 0xA2 keeps its low 8 bits; the result is the full encoded
     * frame, checksum included.
     */
    private static byte[] frame(int... values) throws IOException {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new UartLowlevelOutputFrame(data).write(out);
        return out.toByteArray();
    }

    private static byte[] body(UartLowlevelFrame frame) {
        ByteArrayInputStream stream = frame.getStream();
        // available on a ByteArrayInputStream is the count of unread bytes, so the array holds
        // exactly the body that is left.
        byte[] bytes = new byte[stream.available()];
        stream.read(bytes, 0, bytes.length);
        return bytes;
    }

    @Test
    public void writerFrameIsReadBackAfterLeadingZeros() throws Exception {
        PipedInputStream radio = new PipedInputStream();
        PipedOutputStream line = new PipedOutputStream(radio);
        // These zeros reach the pipe before the writer's frame, so loadFrame has to get past them
        // to find it.
        line.write(new byte[] {0, 0});
        FrameQueue queue = new FrameQueue();
        UartWriter writer = new UartWriter(line, queue);
        writer.setDaemon(true);
        writer.start();
        queue.addFrame(new UartLowlevelOutputFrame(new byte[] {(byte) 0xA4, 1, 2}));

        // Reads from the pipe, so it waits until the writer thread has put the frame out.
        UartLowlevelFrame frame = UartLowlevelFrame.loadFrame(radio, new byte[512]);
        writer.shutdown();

        assertArrayEquals(new byte[] {(byte) 0xA4, 1, 2}, body(frame));
    }

    @Test
    public void badFramesAreRefused() throws Exception {
        byte[] corrupted = frame(0xA2, 5, 6);
        // Flips one bit of an otherwise valid encoding, so its stored checksum no longer matches.
        corrupted[3] ^= 0x01;
        assertRefused(corrupted, "Checksum error");
        // 0xB2 lies outside the header range 0xA0 to 0xAF.
        assertRefused(frame(0xB2, 5, 6), "Invalid frame header");
        // A header with no body.
        assertRefused(frame(0xA2), "Invalid frame size");
    }

    private static void assertRefused(byte[] bytes, String message) throws IOException {
        try {
            UartLowlevelFrame.loadFrame(new ByteArrayInputStream(bytes), new byte[512]);
            // fail throws an AssertionError, which the FrameException catch does not take, so a
            // frame that loads fails the test.
            fail(message);
        } catch (FrameException exc) {
            assertEquals(message, exc.getMessage());
        }
    }
}
