/*
 * Builds the flat word sequence of a bulleted or numbered list. Each ListItem passed to addElement
 * gets bullet words (its number when ordered, then an image or text bullet) and copies of its own
 * words, all appended to one shared list that getLeaves returns. The item's children are then
 * replaced by those same copies, so the list and its items refer to the same Word objects. A
 * floating list keeps everything in one FLOAT run, while a non-floating list separates items with
 * newline words and records each item's bullet so continuation lines can be indented by its width.
 * The font-size and condense methods then act on these shared words.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.options.DescendingDoubleArrayOption;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.bullet.BulletPixelSpacing;
import at.draverel.toolkit.text.bullet.BulletSpacing;
import at.draverel.toolkit.text.bullet.BulletType;
import at.draverel.toolkit.text.bullet.BulletWord;
import at.draverel.toolkit.text.bullet.BulletWordSpacing;
import at.draverel.toolkit.text.bullet.ImageBullet;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ListElement extends TextElement {

    public static final String KEY_SPACING = "spacing";
    public static final String KEY_TYPE = "type";

    /**
     * When true, each bullet begins with the item's number; fixed by the subclass.
     */
    private final boolean ordered;
    private final boolean floating;
    private List<Word> words;
    /**
     * Count of items added so far; addElement raises it before building the bullet, so it is the
     * 1-based number of the item being added, e.g. "3" for the third.
     */
    private int lineCount = 0;
    private List<ListItem> listItems = new ArrayList<ListItem>();
    /**
     * Bullet words per item, filled only for non-floating lists and read by
     * getXOffsetForMultipleLines.
     */
    private Map<ListItem, List<Word>> bulletWords = new HashMap<ListItem, List<Word>>();
    /**
     * Null when the BULLET_IMAGE option is absent, which makes createBullet fall back to a text
     * bullet.
     */
    private final String bulletImageFile;

    private File workingDirectory;

    public ListElement(Map<String, Option<?>> options, Class<? extends ListElement> subClass, boolean ordered, File workingDirectory) throws OptionException {
        super(options, subClass);
        this.ordered = ordered;
        this.workingDirectory = workingDirectory;
        this.floating = optionContainer.getBooleanOptionValue(Attribute.FLOAT.getKey());
        this.bulletImageFile = optionContainer.hasOption(Attribute.BULLET_IMAGE.getKey()) ? optionContainer.getStringOptionValue(Attribute.BULLET_IMAGE.getKey()) : null;
        this.words = new ArrayList<Word>();
    }

    public void addElement(final ListItem listItem) throws OptionException, IllegalArgumentException {
        this.listItems.add(listItem);
        listItem.setParent(this);
        List<Word> newWords = new ArrayList<Word>();
        // Must come before createBullet, which reads lineCount for the item number and the
        // spacing.
        lineCount++;
        List<Word> bullet = createBullet(listItem.getOptions());
        // Floating items stay in one run: from the second item on, the bullet precedes a FLOAT
        // copy of the first word, while the first item of an unordered list gets no bullet and
        // that of an ordered list still gets its number.
        if (floating) {
            if (listItem.getLeaves().size() > 0) {
                Word firstWord = listItem.getLeaves().get(0);
                if (lineCount > 1) {
                    words.addAll(bullet);
                    newWords.addAll(bullet);
                    Word word = new Word(firstWord.getText(), firstWord.getOptions(), Word.RenderingHint.FLOAT, false);
                    words.add(word);
                    newWords.add(word);
                } else {
                    if (ordered) {
                        words.addAll(bullet);
                        newWords.addAll(bullet);
                        Word word = new Word(firstWord.getText(), firstWord.getOptions(), Word.RenderingHint.FLOAT, false);
                        words.add(word);
                        newWords.add(word);
                    } else {
                        Word word = new Word(firstWord.getText(), firstWord.getOptions(), Word.RenderingHint.FLOAT, false);
                        words.add(word);
                        newWords.add(word);
                    }
                }
            } else {
                // An item without words still contributes its bullet.
                words.addAll(bullet);
                newWords.addAll(bullet);
            }
            if (listItem.getLeaves().size() > 1) {
                // Copies start at index 1 because the first word was already handled above.
                for (int index = 1; index < listItem.getLeaves().size(); index++) {
                    Word tokenWord = new Word(listItem.getLeaves().get(index), false, Word.RenderingHint.FLOAT);
                    tokenWord.setParent(listItem);
                    words.add(tokenWord);
                    newWords.add(tokenWord);
                }
            }
        } else {
            // Non-floating items after the first begin with a newline word so each item starts on
            // its own line.
            if (lineCount > 1) {
                Word newLine = Word.newLineWord(listItem.getOptions(), true, Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT);
                newLine.setParent(listItem);
                words.add(newLine);
                newWords.add(newLine);
            }
            words.addAll(bullet);
            newWords.addAll(bullet);
            // Stored for getXOffsetForMultipleLines; floating lists never fill this map.
            this.bulletWords.put(listItem, bullet);
            for (Word word : listItem.getLeaves()) {
                Word tokenWord = new Word(word, false, Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT);
                tokenWord.setParent(listItem);
                words.add(tokenWord);
                newWords.add(tokenWord);
            }
        }
        // replace Word references in ListItem
        listItem.clearTextElements();
        // The item's children become exactly the new copies, bullet and newline words included, so
        // size changes made through the list's words are seen through the item too.
        for (Word word : newWords) {
            listItem.addTextElement(word);
        }
    }

    /**
     * Bullet pieces come in a fixed order: the number word (ordered lists only), then either the
     * image bullet or a BulletWord wrapping the text from getBullet. All pieces share one spacing
     * from getBulletSpacing and take FLOAT or IGNORE_IF_NOT_DRAWN_CORRECT according to floating.
     */
    private List<Word> createBullet(Map<String, Option<?>> options) throws OptionException {
        List<Word> bulletWords = new ArrayList<Word>();
        BulletSpacing bulletSpacing = getBulletSpacing(options);
        if (ordered) {
            Word numberWord = new Word(String.valueOf(lineCount), getBulletOptions(options), floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, true);
            numberWord.setParent(this);
            bulletWords.add(numberWord);
        }
        if (hasBulletImage()) {
            Word bulletImageWord = new ImageBullet(getOptions(), workingDirectory, bulletImageFile, floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, bulletSpacing);
            bulletImageWord.setParent(this);
            bulletWords.add(bulletImageWord);
        } else {
            Word word = new Word(getBullet(), getBulletOptions(options), floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, true);
            Word bulletWord = new BulletWord(floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, bulletSpacing, word);
            bulletWords.add(bulletWord);
        }
        return bulletWords;
    }

    private BulletSpacing getBulletSpacing(Map<String, Option<?>> options) throws OptionException {
        // A non-null SPACING option gives pixel spacing whose first value is the spacing only for
        // floating items after the first, e.g. spacing 8 yields (8, 8) on the second floating item
        // and (0, 8) on the first.
        if (getOptionContainer().hasOption(Attribute.SPACING.getKey()) && getOptionContainer().getOption(Attribute.SPACING.getKey()).get() != null) {
            int spacing = getOptionContainer().getIntegerOptionValue(Attribute.SPACING.getKey());
            return new BulletPixelSpacing(floating && lineCount > 1 ? spacing : 0, spacing);
        } else {
            // Without it, spacing is measured from a single space in the bullet's options, flagged
            // for floating items after the first.
            Word word = new Word(" ", getBulletOptions(options), floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, true);
            return new BulletWordSpacing(word, floating && lineCount > 1);
        }
    }

    /**
     * Copies the item's options and overrides two of them for bullets: the font family from
     * BULLET_FONT_FAMILY when that is set, and a condense factor built from the item's own
     * condense array.
     */
    private Map<String, Option<?>> getBulletOptions(Map<String, Option<?>> options) throws OptionException {
        Map<String, Option<?>> bulletOptions = new HashMap<String, Option<?>>();
        bulletOptions.putAll(options);
        Option<?> condenseOption = options.get(Attribute.CONDENSE_FACTOR.getKey());
        try {
            if (this.getOptionContainer().hasOption(Attribute.BULLET_FONT_FAMILY.getKey()) && getOptionContainer().getStringOptionValue(Attribute.BULLET_FONT_FAMILY.getKey()) != null) {
                Option<?> fontFamilyOption = Attribute.FONT_FAMILY.createOption();
                fontFamilyOption.setValueFromString(getOptionContainer().getStringOptionValue(Attribute.BULLET_FONT_FAMILY.getKey()));
                bulletOptions.put(Attribute.FONT_FAMILY.getKey(), fontFamilyOption);
            }
            DescendingDoubleArrayOption bulletCondenseOption = (DescendingDoubleArrayOption) Attribute.CONDENSE_FACTOR.createOption();
            // Only element 0 of the item's condense array is kept, parsed back as the new option's
            // value.
            bulletCondenseOption.setValueFromString(((Object[]) condenseOption.get())[0].toString());
            bulletOptions.put(Attribute.CONDENSE_FACTOR.getKey(), bulletCondenseOption);
            return bulletOptions;
        } catch (final Exception exc) {
            throw new OptionException(exc);
        }
    }

    private String getBullet() throws OptionException {
        // The type value is matched case-insensitively against BulletType names; a value naming no
        // constant becomes the bullet text itself, e.g. "*" is drawn as an asterisk.
        String bulletString = getOptionContainer().getStringOptionValue(KEY_TYPE);
        String bullet = "";
        try {
            bullet = BulletType.valueOf(bulletString.toUpperCase()).getBullet();
        } catch (Exception exc) {
            bullet = bulletString;
        }
        return bullet;
    }

    @Override
    public List<Word> getLeaves() {
        return words;
    }

    @Override
    protected void propagateOptions() throws OptionException {
        // Each word, bullets and newlines included, takes over the list's options before passing
        // them further down.
        for (TextElement child : words) {
            child.optionContainer.inherit(this.optionContainer);
            child.propagateOptions();
        }
    }

    @Override
    public String getText() {
        // The text includes bullet numbers, bullet text and newline words, not only the items' own
        // text.
        StringBuilder text = new StringBuilder();
        for (Word word : getLeaves()) {
            text.append(word.getText());
        }
        return text.toString();
    }

    /**
     * Indent for continuation lines of a non-floating item, equal to the combined width of its
     * bullet words; 0 for floating lists or for items never added.
     */
    public int getXOffsetForMultipleLines(Graphics2D g2d, ListItem listItem) throws OptionException {
        if (!floating && this.bulletWords.containsKey(listItem)) {
            return TextUtils.getContentWidth(this.bulletWords.get(listItem), g2d);
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasCondenseStepsRemaining() throws OptionException {
        boolean remaining = false;
        for (Word word : getLeaves()) {
            // Latches to true once a skipped word still has condense steps; words that were not
            // skipped never count.
            remaining = !remaining ? word.isSkipped() && word.hasCondenseStepsRemaining() : remaining;
        }
        return remaining;
    }

    public List<ListItem> getSkippedWordsListItems() {
        List<ListItem> skippedWordsItems = new ArrayList<ListItem>();
        for (ListItem listItem : listItems) {
            boolean hasSkippedWords = false;
            for (Word word : listItem.getLeaves()) {
                // An item is listed if any of its words was skipped; the order follows the
                // addElement calls.
                hasSkippedWords = hasSkippedWords ? true : word.isSkipped();
            }
            if (hasSkippedWords) {
                skippedWordsItems.add(listItem);
            }
        }
        return skippedWordsItems;
    }

    @Override
    public boolean nextFontSize() throws OptionException {
        boolean fontSizeChanged = false;
        List<ListItem> skippedWordsListItems = getSkippedWordsListItems();
        // Only items holding a skipped word step their font size, but then every word in them
        // does, skipped or not, and the loop never stops early.
        for (ListItem skippedWordsListItem : skippedWordsListItems) {
            for (Word word : skippedWordsListItem.getLeaves()) {
                boolean changed = word.nextFontSize();
                fontSizeChanged = fontSizeChanged ? true : changed;
            }
        }
        return fontSizeChanged;
    }

    @Override
    public boolean nextMinimumFontSize() throws OptionException {
        boolean fontSizeChanged = false;
        // Unlike nextFontSize, every word of the list is stepped; the result is true if at least
        // one changed.
        for (Word word : words) {
            boolean changed = word.nextMinimumFontSize();
            fontSizeChanged = fontSizeChanged ? true : changed;
        }
        return fontSizeChanged;
    }

    public boolean hasBulletImage() {
        return bulletImageFile != null;
    }

}
