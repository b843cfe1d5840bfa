/*
 * Holds one category of info values as an ordered map from key to a list of strings. One addValue
 * method replaces a key's list, and the other appends a single value.
 */
package at.draverel.toolkit.tcp.thinap.text;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InfoData {

    private final String infoCategory;

    /**
     * Keeps keys in insertion order, and putting an existing key again keeps its original
     * position.
     */
    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    public InfoData(String infoCategory) {
        this.infoCategory = infoCategory;
    }

    public String getInfoCategory() {
        return this.infoCategory;
    }

    public void addValue(String key, Iterable<String> values) {
        // Replaces any list already stored under the key with a new list copied from the given
        // values.
        this.values.put(key, Lists.newArrayList(values));
    }

    public void addValue(String key, String value) {
        if (!this.values.containsKey(key)) {
            this.values.put(key, new ArrayList<String>());
        }
        this.values.get(key).add(value);
    }

    public void clear() {
        this.values.clear();
    }

    public void removeEntry(String key) {
        this.values.remove(key);
    }

    public Map<String, List<String>> getEntries() {
        return Collections.unmodifiableMap(this.values);
    }

    @Override
    public String toString() {
        // For example, category Net with a=[1, 2] and b=[3] prints "Net: a=[1, 2],b=[3]".
        return String.format("%s: %s", this.infoCategory, Joiner.on(",").withKeyValueSeparator("=").join(this.values));
    }
}
