/*
 * Holds an auxiliary page given directly as revision, type and payload bytes, with no checks or
 * encoding.
 */
package at.draverel.esl.auxpage;

public class RawAuxPageSource implements AuxPageSource {

    private final byte revision;
    private final byte type;
    private final byte[] data;

    public RawAuxPageSource(byte revision, byte[] data) {
        // The type defaults to 0.
        this(revision, (byte) 0, data);
    }

    /**
     * @param type The type of the auxiliary page.
     */
    public RawAuxPageSource(byte revision, byte type, byte[] data) {
        // The array is stored as given, and getData returns that same reference.
        this.data = data;
        this.revision = revision;
        this.type = type;
    }

    @Override
    public byte getRevision() {
        return this.revision;
    }

    public byte getType() {
        return this.type;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
