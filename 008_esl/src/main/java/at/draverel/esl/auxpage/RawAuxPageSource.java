package at.draverel.esl.auxpage;

/**
 * Stores the caller's revision and byte array as given, and hands the same array back without
 * copying.
 */
public class RawAuxPageSource implements AuxPageSource {

    private final byte revision;
    private final byte[] data;

    public RawAuxPageSource(byte revision, byte[] data) {
        this.data = data;
        this.revision = revision;
    }

    @Override
    public byte getRevision() {
        return this.revision;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
