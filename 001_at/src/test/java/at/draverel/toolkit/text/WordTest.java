/*
 * Exercises Word construction, copying, leaf listing, measuring, drawing and string form against
 * the Graphics2D of a 200 by 200 ARGB image. setUp builds three groups of four Words from the same
 * four texts. The first group uses four different option sets, the second shares the first option
 * set, and the third copies the first group. Tests compare text, option equality and pixel sizes,
 * where the expected sizes are those measured for the named fonts at the given sizes on this
 * graphics context.
 */
package at.draverel.toolkit.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WordTest {

    private static final int IMAGE_WIDTH = 200;
    private static final int IMAGE_HEIGHT = 200;
    private static final int IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;

    /**
     * The four texts cover ordinary text, a lone blank, empty and null; null is expected to come
     * back as empty from getText and toString.
     */
    final String str1 = "text";
    final String str2 = " ";
    final String str3 = "";
    final String str4 = null;


    // Words initialized in a regular constructor call
    Word w1, w2, w3, w4;

    // Words sharing the options of w1
    Word wn1, wn2, wn3, wn4;

    // Words copied from w1-w4
    Word cw1, cw2, cw3, cw4;

    /**
     * These are instance fields, so JUnit builds fresh maps for each test; w1opt is Verdana 10,
     * and the expected sizes of wn1 to wn4 follow from it.
     */
    Map<String, Option<?>> w1opt = TextTestUtils.createOptions(
            Attribute.FONT_FAMILY, "Verdana",
            Attribute.FONT_SIZE, "10",
            Attribute.COLOR, "RED"
    );
    Map<String, Option<?>> w2opt = TextTestUtils.createOptions(
            Attribute.FONT_FAMILY, "Arial",
            Attribute.FONT_SIZE, "20",
            Attribute.FONT_WEIGHT, "bold",
            Attribute.BACKGROUND_COLOR, "GREEN"
    );
    Map<String, Option<?>> w3opt = TextTestUtils.createOptions(
            Attribute.FONT_FAMILY, "Verdana",
            Attribute.FONT_SIZE, "10",
            Attribute.BACKGROUND_COLOR, "BLUE"
    );
    /**
     * w2opt and w4opt share Arial 20 bold and differ only in a colour option, which is why w2 and
     * w4 measure the same height, 19.
     */
    Map<String, Option<?>> w4opt = TextTestUtils.createOptions(
            Attribute.FONT_FAMILY, "Arial",
            Attribute.FONT_SIZE, "20",
            Attribute.FONT_WEIGHT, "bold",
            Attribute.COLOR, "GRAY"
    );

    private BufferedImage canvas;
    private Graphics2D graphics;

    @Before
    public void setUp() throws Exception {
        canvas = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_TYPE);
        // The graphics context is created for each test and disposed in tearDown; every width and
        // height below is measured through it.
        graphics = canvas.createGraphics();
        w1 = new Word(str1, w1opt);
        w2 = new Word(str2, w2opt);
        w3 = new Word(str3, w3opt);
        w4 = new Word(str4, w4opt);

        // wn1 to wn4 pass the same map instance, so only the text differs between their measured
        // sizes.
        wn1 = new Word(str1, w1opt);
        wn2 = new Word(str2, w1opt);
        wn3 = new Word(str3, w1opt);
        wn4 = new Word(str4, w1opt);

        // Built with the copy constructor; testWordWord checks that each copy keeps the text and
        // option values of its source.
        cw1 = new Word(w1);
        cw2 = new Word(w2);
        cw3 = new Word(w3);
        cw4 = new Word(w4);
    }

    @After
    public void tearDown() throws Exception {
        graphics.dispose();
    }

    /**
     * Test method for {@link at.draverel.toolkit.text.Word#getLeaves()}.
     */
    @Test
    public void testGetLeaves() throws OptionException {
        // An empty option map is accepted, and the Word reports itself as its one leaf.
        Word word = new Word(str1, new HashMap<String, Option<?>>());
        List<Word> leaves = word.getLeaves();
        assertNotNull(leaves);
        assertEquals(1, leaves.size());

        // Text with an inner blank still gives one leaf, so a Word is not split at blanks.
        word = new Word("two words", new HashMap<String, Option<?>>());
        leaves = word.getLeaves();
        assertNotNull(leaves);
        assertEquals(1, leaves.size());
    }

    /**
     * Test method for {@link at.draverel.toolkit.text.Word#Word(java.lang.String, java.util.Map)}.
     */
    @Test
    public void testWordString() throws OptionException {
        assertEquals(str1, w1.getText());
        assertEquals(str2, w2.getText());
        assertEquals(str3, w3.getText());
        // A null text is read back as empty, so w4 is compared with "" rather than str4.
        assertEquals("", w4.getText());
    }

    /**
     * Test method for {@link at.draverel.toolkit.text.Word#Word(at.draverel.toolkit.text.Word)}.
     */
    @Test
    public void testWordWord() throws OptionException {
        assertEquals(str1, cw1.getText());
        assertEquals(str2, cw2.getText());
        assertEquals(str3, cw3.getText());
        assertEquals("", cw4.getText());

        // optionContainer is reached directly through the shared package; matchingOptions compares
        // the copy's options with its source's.
        assertTrue(w1.optionContainer.matchingOptions(cw1.optionContainer));
        assertTrue(w2.optionContainer.matchingOptions(cw2.optionContainer));
        assertTrue(w3.optionContainer.matchingOptions(cw3.optionContainer));
        assertTrue(w4.optionContainer.matchingOptions(cw4.optionContainer));
    }

    /**
     * Test method for {@link at.draverel.toolkit.text.Word#getWidth(java.awt.Graphics2D)}.
     */
    @Test
    public void testGetWidth() throws OptionException {
        int ww1 = wn1.getWidth(graphics);
        int ww2 = wn2.getWidth(graphics);
        int ww3 = wn3.getWidth(graphics);
        int ww4 = wn4.getWidth(graphics);

        // Verdana 10 gives 22 for "text", 4 for one blank, and 0 for both empty and null text.
        assertEquals(22, ww1);
        assertEquals(4, ww2);
        assertEquals(0, ww3);
        assertEquals(0, ww4);
    }

    /**
     * Test method for {@link at.draverel.toolkit.text.Word#draw(java.awt.Graphics2D, int, int, int, int)}.
     */
    @Test
    public void testDraw() throws OptionException {
        Rectangle rw1 = wn1.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);
        Rectangle rw2 = wn2.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);
        Rectangle rw3 = wn3.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);
        Rectangle rw4 = wn4.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);

        // Height does not depend on the text: all four, even the empty and null ones, get the same
        // 11.
        assertEquals(new Double(11.0), new Double(rw1.getHeight()));
        assertEquals(new Double(11.0), new Double(rw2.getHeight()));
        assertEquals(new Double(11.0), new Double(rw3.getHeight()));
        assertEquals(new Double(11.0), new Double(rw4.getHeight()));

        // draw returns the same widths as getWidth, so drawn and measured sizes agree at origin
        // 0,0.
        assertEquals(new Double(22.0), new Double(rw1.getWidth()));
        assertEquals(new Double(4.0), new Double(rw2.getWidth()));
        assertEquals(new Double(0.0), new Double(rw3.getWidth()));
        assertEquals(new Double(0.0), new Double(rw4.getWidth()));
    }

    /**
     * Test method for {@link at.draverel.toolkit.text.Word#getBounds(java.awt.Graphics2D, int, int)}.
     */
    @Test
    public void testGetBounds() throws OptionException {
        Rectangle rw1 = wn1.getBounds(graphics, 0, 0);
        Rectangle rw2 = wn2.getBounds(graphics, 0, 0);
        Rectangle rw3 = wn3.getBounds(graphics, 0, 0);
        Rectangle rw4 = wn4.getBounds(graphics, 0, 0);

        // getBounds reports the same 11 high by 22, 4, 0 and 0 wide as draw does.
        assertEquals(new Double(11.0), new Double(rw1.getHeight()));
        assertEquals(new Double(11.0), new Double(rw2.getHeight()));
        assertEquals(new Double(11.0), new Double(rw3.getHeight()));
        assertEquals(new Double(11.0), new Double(rw4.getHeight()));

        assertEquals(new Double(22.0), new Double(rw1.getWidth()));
        assertEquals(new Double(4.0), new Double(rw2.getWidth()));
        assertEquals(new Double(0.0), new Double(rw3.getWidth()));
        assertEquals(new Double(0.0), new Double(rw4.getWidth()));
    }

    @Test
    public void testGetBoundsMixedFonts() throws OptionException {
        Rectangle rw1 = w1.getBounds(graphics, 0, 0);
        Rectangle rw2 = w2.getBounds(graphics, 0, 0);
        Rectangle rw3 = w3.getBounds(graphics, 0, 0);
        Rectangle rw4 = w4.getBounds(graphics, 0, 0);

        // With each Word's own options, the Arial 20 bold words w2 and w4 get 19 against 11 for
        // the Verdana 10 words.
        assertEquals(new Double(11.0), new Double(rw1.getHeight()));
        assertEquals(new Double(19.0), new Double(rw2.getHeight()));
        assertEquals(new Double(11.0), new Double(rw3.getHeight()));
        assertEquals(new Double(19.0), new Double(rw4.getHeight()));

        assertEquals(new Double(22.0), new Double(rw1.getWidth()));
        // A blank in Arial 20 bold is 6 wide against 4 in Verdana 10; w4 is 0 because its null
        // text reads as empty.
        assertEquals(new Double(6.0), new Double(rw2.getWidth()));
        assertEquals(new Double(0.0), new Double(rw3.getWidth()));
        assertEquals(new Double(0.0), new Double(rw4.getWidth()));
    }

    @Test
    public void testDrawMixedFonts() throws OptionException {
        Rectangle rw1 = w1.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);
        Rectangle rw2 = w2.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);
        Rectangle rw3 = w3.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);
        Rectangle rw4 = w4.draw(graphics, IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0);

        // draw matches getBounds for each of the four option sets, in height and width alike.
        assertEquals(new Double(11.0), new Double(rw1.getHeight()));
        assertEquals(new Double(19.0), new Double(rw2.getHeight()));
        assertEquals(new Double(11.0), new Double(rw3.getHeight()));
        assertEquals(new Double(19.0), new Double(rw4.getHeight()));

        assertEquals(new Double(22.0), new Double(rw1.getWidth()));
        assertEquals(new Double(6.0), new Double(rw2.getWidth()));
        assertEquals(new Double(0.0), new Double(rw3.getWidth()));
        assertEquals(new Double(0.0), new Double(rw4.getWidth()));
    }

    @Test
    public void testToString() {
        // toString wraps the text in square brackets with nothing added, so a blank gives "[ ]"
        // and both empty and null give "[]".
        assertEquals("[" + str1 + "]", w1.toString());
        assertEquals("[ ]", w2.toString());
        assertEquals("[]", w3.toString());
        assertEquals("[]", w4.toString());
    }
}
