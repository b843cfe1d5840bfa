/*
 * Builds a single line holding every leaf word of the span in order, with wrapping off and the
 * image's alignment, so label text stays on one line.
 */
package at.draverel.toolkit.text;

import java.util.ArrayList;
import java.util.List;

public class LabelSpanImage extends SpanImage {

    public LabelSpanImage(RootSpan rootSpan, int width, int height, Alignment justification, boolean debug) {
        super(rootSpan, width, height, justification, debug);
    }

    @Override
    protected List<TextLine> generateTextLines() {
        List<TextLine> lines = new ArrayList<TextLine>();
        TextLine line = new TextLine();
        line.setAlignment(alignment);
        line.setWrap(false);
        lines.add(line);

        for (Word word : span.getLeaves()) {
            // Add word to line
            line.addWord(word);
        }
        return lines;
    }
}
