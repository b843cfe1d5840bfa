/*
 * Runs each test under the Turkish default locale and puts the previous one back afterwards, so
 * later tests see the original. Under Turkish rules "i" upper-cases to a dotted capital and "I"
 * lower-cases to a dotless i. Case changes that use the default locale would therefore turn
 * "right" and "White" into names that match no constant.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.text.Alignment;

import java.awt.Color;
import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Template attributes such as align="right" or color="White" read the same whatever the
 * machine's locale is.
 */
public class TurkishLocaleOptionsTest {

    private Locale defaultLocale;

    @Before
    public void setTurkishLocale() {
        // Saved before the change, so the @After method can restore it even when a test fails.
        defaultLocale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void testEnumOption() throws Exception {
        Option<?> option = Attribute.ALIGNMENT.createOption();
        option.setValueFromString("right");
        Assert.assertEquals(Alignment.RIGHT, option.get());
        Assert.assertEquals("right", option.getValueAsString());
        Assert.assertTrue(option.getChoices().contains("right"));
    }

    @Test
    public void testColorName() throws Exception {
        Option<?> option = Attribute.COLOR.createOption();
        option.setValueFromString("White");
        Assert.assertEquals(Color.WHITE, option.get());
    }
}
