/*
 * Wrap modes, each holding the characters a line may break at; NONE has none.
 */
package at.draverel.toolkit.text;

public enum LineWrap {

    NORMAL(new char[]{' ', '-'}),
    NONE(new char[]{});

    private final char[] delimiters;

    private LineWrap(char[] delimiters) {
        this.delimiters = delimiters;
    }

    public char[] getDelimiters() {
        return delimiters;
    }

}
