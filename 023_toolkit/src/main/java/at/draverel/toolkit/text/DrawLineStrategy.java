/*
 * Base class for laying out one text line per alignment. Subclasses supply draw, getBounds and
 * getSpanBoundsInLine. The shared background painting calls back into getSpanBoundsInLine, so a
 * span's fill uses the same word positions as that subclass's layout.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class DrawLineStrategy {

    public abstract Rectangle draw(TextLine textLine, Graphics2D graphics, int width, int height, int xPos, int yPos,
                                   int maxWidth) throws OptionException;

    public abstract Rectangle getBounds(TextLine textLine, Graphics2D graphics, int width, int height, int xPos, int yPos,
                                        int maxWidth) throws OptionException;

    protected abstract Rectangle getSpanBoundsInLine(TextLine textLine, Span span, Word word, Graphics2D graphics, int xPos, int yPos,
										   int maxWidth) throws OptionException;

    /**
     * Single styling hook that subclasses call just before drawing each word; at present it only
     * paints the background.
     */
    protected void applyCompoundStyle(Word word, TextLine textLine, Graphics2D graphics, int xPos, int yPos,
										 int maxWidth) throws OptionException {
        applyBackgroundStyle(word, textLine, graphics, xPos, yPos, maxWidth);
    }
        
    private void applyBackgroundStyle(Word word, TextLine textLine, Graphics2D graphics, int xPos, int yPos,
                                      int maxWidth) throws OptionException{
		// The topmost element carrying a background option decides whether the fill covers a whole
		// span or just this word.
		TextElement textElement = word.getTopElementWithOptionSet(Attribute.BACKGROUND_COLOR.getKey());
			
		if ( textElement instanceof Span){
            Span span = (Span) textElement;
			// Restricting this to the first word in the line or in the span fills each span once
			// per line, instead of once for every word in it.
			if(span != null && (textLine.isFirstInLine(word) || span.isFirstInSpan(word))){
                Rectangle spanBounds = getSpanBoundsInLine(textLine, span, word, graphics, xPos, yPos, maxWidth);
                if(spanBounds != null){
                    final Option<?> bgColorOption = span.optionContainer.getOption(Attribute.BACKGROUND_COLOR.getKey());

                    // A default background colour means no fill, and the paint set here stays on
                    // graphics after return.
                    if(!bgColorOption.isDefault()){
                        graphics.setPaint(span.optionContainer.getColorOptionValue(Attribute.BACKGROUND_COLOR.getKey()));

                        graphics.fill(spanBounds);
                    }
				}
			}
		} else {
            // When no Span holds the option, the word's own option and its own box at the
            // unshifted yPos are used.
            Rectangle wordBounds = word.getBounds(graphics, xPos, yPos);
            final Option<?> bgColorOption = word.optionContainer.getOption(Attribute.BACKGROUND_COLOR.getKey());
			
			if(!bgColorOption.isDefault()){
				graphics.setPaint(word.optionContainer.getColorOptionValue(Attribute.BACKGROUND_COLOR.getKey()));
				
				graphics.fill(wordBounds);
			}
		}
	}

}
