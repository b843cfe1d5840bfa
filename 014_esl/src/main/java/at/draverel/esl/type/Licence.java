package at.draverel.esl.type;

/**
 * The licence class represents a single licence with a comment and a licence key.
 */
public class Licence {

    /**
     * Neither length limit is applied in this class; the values are stored as given.
     */
    public static final int MAX_COMMENT_LENGTH = 255;
    public static final int MAX_LICENCE_KEY_LENGTH = 32768;
    private final String comment;
    private final String licenceKey;

    /**
     * Create a new licence instance.
     *
     * @param comment    an optional comment
     * @param licenceKey the pem licence content
     */
    public Licence(String comment, String licenceKey) {
        // The comment may be null.
        this.comment = comment;
        this.licenceKey = licenceKey;
    }

    /**
     * Return the comment for this licence.
     *
     * @return the comment or null
     */
    public String getComment() {
        return comment;
    }

    /**
     * Return the pem encoded licence content.
     *
     * @return the licence content
     */
    public String getLicenceKey() {
        return licenceKey;
    }
}
