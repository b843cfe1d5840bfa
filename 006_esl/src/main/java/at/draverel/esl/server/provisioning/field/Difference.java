package at.draverel.esl.server.provisioning.field;

/**
 * Tells whether the basic and/or the extended part of two configs differ.
 */
public class Difference {
    /**
     * Set when the basic part of the two compared configs differs.
     */
    private final boolean isBasicDifferent;
    private final boolean isExtDifferent;
    
    public Difference(boolean basic, boolean ext) {
        isBasicDifferent = basic;
        isExtDifferent = ext;
    }
    
    public boolean isBasicDifferent() {
        return isBasicDifferent;
    }
    
    public boolean isExtDifferent() {
        return isExtDifferent;
    }
    
    /**
     * True when either part differs. It is false only when both parts match.
     */
    public boolean isDifferent() {
        return isBasicDifferent || isExtDifferent;
    }
}
