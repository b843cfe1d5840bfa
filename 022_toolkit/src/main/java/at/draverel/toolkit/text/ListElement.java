/*
 * Flattens list items into one word sequence for layout. Each addElement call appends the item's
 * bullet words and copies of its words, both to the list-wide words and to the item's own text
 * elements. Ordered lists prefix each item with its 1-based position taken from lineCount, so
 * numbering follows call order. In floating mode words flow with a FLOAT hint; otherwise each item
 * after the first starts on a new line. Font-size steps are applied per word, restricted to items
 * that have skipped words.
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

import com.google.common.base.Joiner;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple list element.
 */
public abstract class ListElement extends TextElement {

	public static final String KEY_SPACING = "spacing";

	public static final String KEY_TYPE = "type";

	private final boolean ordered;
	private final boolean floating;

	/**
	 * Holds every word of every item in insertion order; this is what getLeaves returns.
	 */
	private List<Word> words;
	/**
	 * Counts addElement calls. It serves as the ordered number and as the test for whether an item
	 * is the first.
	 */
	private int lineCount = 0;
	private List<ListItem> listItems = new ArrayList<ListItem>();
	/**
	 * Filled only in non-floating mode; getXOffsetForMultipleLines reads it.
	 */
	private Map<ListItem, List<Word>> bulletWords = new HashMap<ListItem, List<Word>>();

	private final String bulletImageFile;

	private File workingDirectory;

	public ListElement(final Map<String, Option<?>> options, final Class<? extends ListElement> elementClass, final boolean ordered, final File workingDirectory) throws OptionException {
		super(options, elementClass);
		this.ordered = ordered;
		this.workingDirectory = workingDirectory;
		floating = optionContainer.getBooleanOptionValue(Attribute.FLOAT.getKey());
		// A null bulletImageFile means text bullets are used.
		bulletImageFile = optionContainer.hasOption(Attribute.BULLET_IMAGE.getKey()) ? optionContainer.getStringOptionValue(Attribute.BULLET_IMAGE.getKey()) : null;
		words = new ArrayList<Word>();
	}

	public void addElement(final ListItem listItem) throws OptionException, IllegalArgumentException {
		listItems.add(listItem);
		listItem.setParent(this);
		List<Word> newWords = new ArrayList<Word>();
		// lineCount is incremented before createBullet, so the first item is numbered "1".
		lineCount++;
		List<Word> bullet = createBullet(listItem.getOptions());
		if (floating) {
			// In floating mode the first word is rebuilt with a FLOAT hint. For an unordered list
			// the first item gets no bullet: items A and B give [A…] then [bullet, B…].
			if (listItem.getLeaves().size() > 0) {
				// fetch the first word in the LI tag
				Word firstWord = listItem.getLeaves().get(0);
				if (lineCount > 1) {
					// add the bullet before the first word
					words.addAll(bullet);
					newWords.addAll(bullet);
					// float the first word
					Word word = new Word(firstWord.getText(), firstWord.getOptions(), Word.RenderingHint.FLOAT, false);
					words.add(word);
					newWords.add(word);
				} else {
					// lineCount == 1
					if (ordered) {
						// the bullet will be the absolute first character
						words.addAll(bullet);
						newWords.addAll(bullet);
						// but float the first word
						Word word = new Word(firstWord.getText(), firstWord.getOptions(), Word.RenderingHint.FLOAT, false);
						words.add(word);
						newWords.add(word);
					} else {
						// simply float the first word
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
			// add the rest of the words
			if (listItem.getLeaves().size() > 1) {
				// The remaining words start at index 1 because the first word was already handled
				// above.
				for (int index = 1; index < listItem.getLeaves().size(); index++) {
					Word tokenWord = new Word(listItem.getLeaves().get(index), false, Word.RenderingHint.FLOAT);
					tokenWord.setParent(listItem);
					words.add(tokenWord);
					newWords.add(tokenWord);
				}
			}
		} else {
			// Every item except the first is preceded by a newline word.
			if (lineCount > 1) {
				// start the current ListItem on a new line
				Word newLine = Word.newLineWord(listItem.getOptions(), true, Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT);
				newLine.setParent(listItem);
				words.add(newLine);
				newWords.add(newLine);
			}
			words.addAll(bullet);
			newWords.addAll(bullet);
			// The bullet is recorded per item so later lines can be indented by its width.
			bulletWords.put(listItem, bullet);
			for (Word word : listItem.getLeaves()) {
				Word tokenWord = new Word(word, false, Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT);
				tokenWord.setParent(listItem);
				words.add(tokenWord);
				newWords.add(tokenWord);
			}
		}
		// update text elements
		listItem.clearTextElements();
		// The item's text elements are replaced with the same Word objects added to words, so both
		// views share instances.
		for (Word word : newWords) {
			listItem.addTextElement(word);
		}
	}

	/**
	 * Ordered lists get a number word first, then an image bullet or a text bullet wrapped with
	 * spacing. Item 2 of an ordered list with a text bullet therefore yields "2" followed by the
	 * bullet.
	 */
	private List<Word> createBullet(final Map<String, Option<?>> options) throws OptionException {
		List<Word> bulletWords = new ArrayList<Word>();
		BulletSpacing bulletSpacing = getBulletSpacing(options);
		if (ordered) {
			Word word1 = new Word(String.valueOf(lineCount), getBulletOptions(options), floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, true);
			word1.setParent(this);
			bulletWords.add(word1);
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

	private BulletSpacing getBulletSpacing(final Map<String, Option<?>> options) throws OptionException {
		if (getOptionContainer().hasOption(Attribute.SPACING.getKey()) && getOptionContainer().getOption(Attribute.SPACING.getKey()).get() != null) {
			int spacing = getOptionContainer().getIntegerOptionValue(Attribute.SPACING.getKey());
			// With spacing 8 in floating mode, item 1 gets (0, 8) and later items get (8, 8).
			// Outside floating mode the first argument is always 0.
			return new BulletPixelSpacing(floating && lineCount > 1 ? spacing : 0, spacing);
		} else {
			// Without a usable spacing option, the width of a single space in the bullet font is
			// used instead.
			Word word = new Word(" ", getBulletOptions(options), floating ? Word.RenderingHint.FLOAT : Word.RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT, true);
			return new BulletWordSpacing(word, floating && lineCount > 1);
		}
	}

	/**
	 * The bullet options copy the item's options and override two of them. The font family is
	 * replaced by BULLET_FONT_FAMILY joined with commas, and the condense factor is cut to its
	 * first entry. The item's options must contain a condense factor; any failure here is rethrown
	 * as an OptionException.
	 */
	private Map<String, Option<?>> getBulletOptions(final Map<String, Option<?>> options) throws OptionException {
		Map<String, Option<?>> bulletOptions = new HashMap<String, Option<?>>();
		bulletOptions.putAll(options);
		Option<?> condenseOption = options.get(Attribute.CONDENSE_FACTOR.getKey());
		try {
			if (getOptionContainer().hasOption(Attribute.BULLET_FONT_FAMILY.getKey()) && getOptionContainer().getStringArrayOptionValue(Attribute.BULLET_FONT_FAMILY.getKey()) != null) {
				Option<?> fontFamilyOption = Attribute.FONT_FAMILY.createOption();
				Object[] fontArray = getOptionContainer().getStringArrayOptionValue(Attribute.BULLET_FONT_FAMILY.getKey());
				fontFamilyOption.setValueFromString(Joiner.on(",").join(fontArray));
				bulletOptions.put(Attribute.FONT_FAMILY.getKey(), fontFamilyOption);
			}
			DescendingDoubleArrayOption bulletCondenseOption = (DescendingDoubleArrayOption) Attribute.CONDENSE_FACTOR.createOption();
			// For example, a condense array of [1.0, 0.9, 0.8] gives the bullet just "1.0".
			bulletCondenseOption.setValueFromString(((Object[]) condenseOption.get())[0].toString());
			bulletOptions.put(Attribute.CONDENSE_FACTOR.getKey(), bulletCondenseOption);
		} catch (Exception exc) {
			throw new OptionException(exc);
		}
		return bulletOptions;
	}

	/**
	 * The type option is matched case-insensitively against BulletType names. A value that does
	 * not match is used literally as the bullet text.
	 */
	private String getBullet() throws OptionException {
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
		// Each word inherits the list's options before propagating further, so list-level settings
		// reach every word.
		for (TextElement textElement : words) {
			textElement.optionContainer.inherit(optionContainer);
			textElement.propagateOptions();
		}
	}

	@Override
	public String getText() {
		StringBuilder builder = new StringBuilder();
		for (Word word : getLeaves()) {
			builder.append(word.getText());
		}
		return builder.toString();
	}

	/**
	 * Returns the width of the item's bullet so wrapped lines can align under the text. Floating
	 * lists and unrecorded items get 0.
	 */
	public int getXOffsetForMultipleLines(final Graphics2D graphics, final ListItem listItem) throws OptionException {
		if (floating) {
			return 0;
		}
		if (bulletWords.containsKey(listItem)) {
			return TextUtils.getContentWidth(bulletWords.get(listItem), graphics);
		}
		return 0;
	}

	@Override
	public boolean hasCondenseStepsRemaining() throws OptionException {
		boolean remaining = false;
		for (Word word : getLeaves()) {
			// Becomes true once any word is both skipped and still condensable; later words cannot
			// reset it.
			remaining = !remaining ? word.isSkipped() && word.hasCondenseStepsRemaining() : remaining;
		}
		return remaining;
	}

	public List<ListItem> getSkippedWordsListItems() {
		List<ListItem> skippedWordsItems = new ArrayList<ListItem>();
		for (ListItem listItem : listItems) {
			boolean hasSkippedWords = false;
			// One skipped word is enough to select the item.
			for (Word word : listItem.getLeaves()) {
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
		for (ListItem listItem : skippedWordsListItems) {
			// nextFontSize is called on every word with no short-circuit, because changed is
			// computed before it is combined.
			for (Word word : listItem.getLeaves()) {
				boolean changed = word.nextFontSize();
				fontSizeChanged = fontSizeChanged ? true : changed;
			}
		}
		return fontSizeChanged;
	}

	@Override
	public boolean nextMinimumFontSize() throws OptionException {
		boolean fontSizeChanged = false;
		// Unlike nextFontSize, this steps every word in the list, skipped or not, again without
		// short-circuiting.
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
