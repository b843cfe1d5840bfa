/*
 * Caches integer font metrics (ascent, descent, height and width) per pair of font size index and
 * condense index. Each attribute has its own map keyed by the string from getIndex, so one
 * attribute's values never answer for another's. Callers should check the matching contains method
 * before the get method, since a missing entry fails on unboxing.
 */
package at.draverel.toolkit.text;

import java.util.HashMap;
import java.util.Map;

public class FontSizeContainer {

    public enum FontAttribute {
        ASCENT, DESCENT, HEIGHT, WIDTH
    }

    /**
     * The constructor fills this with one empty inner map per FontAttribute, so
     * attributeMap.get(attribute) is never null for any enum value.
     */
    private Map<FontAttribute, Map<String, Integer>> attributeMap;

    public FontSizeContainer() {
        this.attributeMap = new HashMap<FontAttribute, Map<String, Integer>>();

        for (FontAttribute attribute : FontAttribute.values()) {
            attributeMap.put(attribute, new HashMap<String, Integer>());
        }
    }

    public void storeAscent(int fontSizeIndex, int condenseIndex, int ascent) {
        store(fontSizeIndex, condenseIndex, ascent, FontAttribute.ASCENT);
    }

    public void storeDescent(int fontSizeIndex, int condenseIndex, int descent) {
        store(fontSizeIndex, condenseIndex, descent, FontAttribute.DESCENT);
    }

    public void storeHeight(int fontSizeIndex, int condenseIndex, int height) {
        store(fontSizeIndex, condenseIndex, height, FontAttribute.HEIGHT);
    }

    public void storeWidth(int fontSizeIndex, int condenseIndex, int width) {
        store(fontSizeIndex, condenseIndex, width, FontAttribute.WIDTH);
    }

    /**
     * Storing the same pair again overwrites the old value; e.g. storeWidth(12, 3, 40) puts 40
     * under key "12_3" in the WIDTH map only.
     */
    private void store(int fontSizeIndex, int condenseIndex, int value, FontAttribute attribute) {
        attributeMap.get(attribute).put(getIndex(fontSizeIndex, condenseIndex), value);
    }

    private String getIndex(int fontSizeIndex, int condenseIndex) {
        // Separator keeps e.g. (1, 12) and (11, 2) apart
        return String.valueOf(fontSizeIndex) + "_" + String.valueOf(condenseIndex);
    }

    public int getAscent(int fontSizeIndex, int condenseIndex) {
        return getValue(fontSizeIndex, condenseIndex, FontAttribute.ASCENT);
    }

    public int getDescent(int fontSizeIndex, int condenseIndex) {
        return getValue(fontSizeIndex, condenseIndex, FontAttribute.DESCENT);
    }

    public int getHeight(int fontSizeIndex, int condenseIndex) {
        return getValue(fontSizeIndex, condenseIndex, FontAttribute.HEIGHT);
    }

    public int getWidth(int fontSizeIndex, int condenseIndex) {
        return getValue(fontSizeIndex, condenseIndex, FontAttribute.WIDTH);
    }

    /**
     * Unboxes the map's Integer, so a pair never stored for this attribute throws
     * NullPointerException. After the example above, getWidth(12, 3) returns 40 and getAscent(12,
     * 3) throws.
     */
    private int getValue(int fontSizeIndex, int condenseIndex, FontAttribute attribute) {
        return attributeMap.get(attribute).get(getIndex(fontSizeIndex, condenseIndex));
    }

    public boolean containsAscent(int fontSizeIndex, int condenseIndex) {
        return contains(fontSizeIndex, condenseIndex, FontAttribute.ASCENT);
    }

    public boolean containsDescent(int fontSizeIndex, int condenseIndex) {
        return contains(fontSizeIndex, condenseIndex, FontAttribute.DESCENT);
    }

    public boolean containsHeight(int fontSizeIndex, int condenseIndex) {
        return contains(fontSizeIndex, condenseIndex, FontAttribute.HEIGHT);
    }

    public boolean containsWidth(int fontSizeIndex, int condenseIndex) {
        return contains(fontSizeIndex, condenseIndex, FontAttribute.WIDTH);
    }

    private boolean contains(int fontSizeIndex, int condenseIndex, FontAttribute attribute) {
        return attributeMap.get(attribute).containsKey(getIndex(fontSizeIndex, condenseIndex));
    }
}
