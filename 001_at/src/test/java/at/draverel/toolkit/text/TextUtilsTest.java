package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Expected widths are pixel values taken from the metrics of the fonts available where the tests
 * run.
 */
public class TextUtilsTest {

    private static final int IMAGE_WIDTH = 200;
    private static final int IMAGE_HEIGHT = 200;
    private static final int IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;

    private BufferedImage canvas;
    private Graphics2D graphics;

    private static final String STR1 = "text";
    private static final String STR2 = " ";
    private static final String STR3 = "";
    private static final String STR4 = null;

    private Word w1, w2, w3, w4;

    /**
     * Field initializers run for every test instance, so each test gets its own Option objects.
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
    Map<String, Option<?>> w4opt = TextTestUtils.createOptions(
            Attribute.FONT_FAMILY, "Arial",
            Attribute.FONT_SIZE, "20",
            Attribute.FONT_WEIGHT, "bold",
            Attribute.COLOR, "GRAY"
    );

    @Before
    public void setUp() throws Exception {
        // The canvas exists only to supply a Graphics2D for font metrics.
        canvas = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_TYPE);
        graphics = canvas.createGraphics();
        w1 = new Word(STR1, w1opt);
        w2 = new Word(STR2, w2opt);
        w3 = new Word(STR3, w3opt);
        w4 = new Word(STR4, w4opt);
    }

    @After
    public void tearDown() throws Exception {
        graphics.dispose();
    }

    /**
     * All Words have the same attributes (and hence the same font metrics)
     */
    @Test
    public void testGetContentWidthHomogenous1() throws OptionException {
        // The six homogenous tests vary only where the blanks sit, and all expect 50. Together
        // they pin down that blank placement does not change the content width.
        List<Word> words = fillHomogenous("test", " ", "1 ", "2 ", "3");
        Assert.assertEquals(50, TextUtils.getContentWidth(words, graphics));
    }

    /**
     * A single blank appears as a separate word between other words
     */
    @Test
    public void testGetContentWidthHomogenous2() throws OptionException {
        List<Word> words = fillHomogenous("test", " ", "1 ", "2", " ", "3");
        Assert.assertEquals(50, TextUtils.getContentWidth(words, graphics));
    }

    /**
     * First Word in the List starts with a blank character
     */
    @Test
    public void testGetContentWidthHomogenous3() throws OptionException {
        List<Word> words = fillHomogenous(" test", " ", "1", "2 ", "3");
        Assert.assertEquals(50, TextUtils.getContentWidth(words, graphics));
    }

    /**
     * First Word in the List ends with several blank characters
     */
    @Test
    public void testGetContentWidthHomogenous4() throws OptionException {
        List<Word> words = fillHomogenous("test  ", " ", "1", "2", "3");
        Assert.assertEquals(50, TextUtils.getContentWidth(words, graphics));
    }

    /**
     * lines end with a blank character
     */
    @Test
    public void testGetContentWidthHomogenous5() throws OptionException {
        List<Word> words = fillHomogenous("test", " ", "1", "2", "3  ");
        Assert.assertEquals(50, TextUtils.getContentWidth(words, graphics));
    }

    /**
     * lines start with a blank character
     */
    @Test
    public void testGetContentWidthHomogenous6() throws OptionException {
        List<Word> words = fillHomogenous("test", " ", "1", " 2", " 3");
        Assert.assertEquals(50, TextUtils.getContentWidth(words, graphics));
    }


    /**
     * Several Words with different styles
     */
    @Test
    public void testGetContentWidthMixed1() throws OptionException {
        List<Word> words = fillMixed();
        // Worked sum: w1 "text" in Verdana 10 is 22 wide and w2's blank in Arial 20 bold is 6. The
        // empty and null words add 0, so 22 + 6 = 28.
        Assert.assertEquals(28, TextUtils.getContentWidth(words, graphics));
    }

    /**
     * Creates TestWords with the same option values and puts them in a list.
     *
     * @param wordStrings any number of String values
     * @return a List of words with the given Strings as sole text value.
     */
    private List<Word> fillHomogenous(String... wordStrings) throws OptionException {
        // A fresh option map is built for every word, so no two words share Option instances.
        List<Word> words = new ArrayList<Word>();
        for (String wordString : wordStrings) {
            Word word = new Word(
                    wordString,
                    TextTestUtils.createOptions(
                            Attribute.FONT_FAMILY, "Arial",
                            Attribute.FONT_SIZE, "12"
                    )
            );
            words.add(word);
        }
        return words;
    }

    /**
     * Fills the word list with a set of words containing Strings and options.
     */
    private List<Word> fillMixed() throws OptionException {
        List<Word> words = new ArrayList<Word>();
        words.add(w1);
        words.add(w2);
        words.add(w3);
        words.add(w4);
        return words;
    }
}
