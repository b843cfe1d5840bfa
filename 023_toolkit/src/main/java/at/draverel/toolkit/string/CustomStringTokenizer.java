package at.draverel.toolkit.string;

import at.draverel.toolkit.text.LineWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a String into tokens at the wrap delimiters of a {@link LineWrap}.
 * A wrap delimiter stays as the last char of its token, line separator chars are dropped.
 */
public class CustomStringTokenizer {

    /**
     * State of the previously handled char. A wrap delimiter does not commit a token when the
     * state is WHITESPACE.
     */
    private enum Last {
        NONE, WHITESPACE, CHAR
    }

    /**
     * One or two chars, depending on the platform. Only the first two chars are filtered out of
     * the text.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    // Kept across tokenize() calls until reset() is called
    private Last last = Last.NONE;

    /**
     * With a space delimiter, "a b" gives ["a ", "b"]. The last token is always added, so "a "
     * gives ["a ", ""] and "" gives [""]. text must not be null.
     */
    public List<String> tokenize(String text, LineWrap lineWrap) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (isWrapDelimiter(c, lineWrap)) {
                // Add to token stream
                // Commit any previous token
                // and add this one
                if (last != Last.WHITESPACE) {
                    // Make sure the wrap character is the last char in the token
                    stringBuilder.append(c);
                    tokens.add(stringBuilder.toString());
                    stringBuilder.delete(0, stringBuilder.length());
                }
                last = (last == Last.WHITESPACE) ? Last.WHITESPACE : Last.NONE;
            } else if (c != NEWLINE.charAt(0) && (NEWLINE.toCharArray().length <= 1 || c != NEWLINE.charAt(1))) {
                // Reached only for chars that are neither wrap delimiters nor line separator
                // chars. Those chars are dropped.
                if (last == Last.CHAR || last == Last.NONE) {
                    stringBuilder.append(c);
                    last = Last.CHAR;
                } else {
                    tokens.add(stringBuilder.toString());
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(c);
                    last = Last.CHAR;
                }
            }
        }

        // Add the last token to the output stream
        tokens.add(stringBuilder.toString());
        return tokens;
    }

    /**
     * The state carries over between tokenize() calls, so call this before tokenizing unrelated
     * text.
     */
    public  void reset(){
		last = Last.NONE;
	}

    /**
     * Compares the whole token with the platform line separator.
     */
    public boolean isNewlineToken(String token) {
        return NEWLINE.equals(token);
    }

    private boolean isWrapDelimiter(char c, LineWrap lineWrap) {
        for (char delimiter : lineWrap.getDelimiters()) {
            if (c == delimiter) {
                return true;
            }
        }

        return false;
    }

}
