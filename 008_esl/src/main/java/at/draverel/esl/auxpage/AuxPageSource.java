package at.draverel.esl.auxpage;

public class AuxPageSource {

    private final byte revision;
    /**
     * The array is stored and returned as given, without a copy.
     */
    private final byte[] data;

    public AuxPageSource(byte revision, byte[] data) {
        this.data = data;
        this.revision = revision;
    }

    public byte getRevision() {
        return revision;
    }

    public byte[] getData() {
        return data;
    }
}
