/*
 * Keeps info values grouped by category in a map sorted by category name, and every access
 * synchronises on that map. Callers can add values, look them up, take a snapshot, merge in
 * another cache or clear it.
 */
package at.draverel.toolkit.tcp.thinap.text;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InfoDataCache {

    private final Map<String, InfoData> infos = new TreeMap<String, InfoData>();

    /**
     * Replaces the list stored for the key in that category and creates the category on first use;
     * the final put changes nothing for an existing category but is needed to store a new one.
     */
    public void infoReceived(String category, String key, Iterable<String> values) {
        synchronized (this.infos) {
            InfoData info;
            if (this.infos.containsKey(category)) {
                info = this.infos.get(category);
            } else {
                info = new InfoData(category);
            }
            info.addValue(key, values);
            this.infos.put(category, info);
        }
    }

    public Collection<InfoData> getInfos() {
        synchronized (this.infos) {
            // The returned collection is a copy of the category list, but its InfoData objects are
            // the same ones the cache keeps updating.
            return Collections.unmodifiableCollection(Lists.newArrayList(infos.values()));
        }
    }

    public List<String> getValues(String category, String key) {
        synchronized (this.infos) {
            InfoData infoData = this.infos.get(category);
            return infoData != null ? infoData.getEntries().get(key) : null;
        }
    }

    public void mergeCache(InfoDataCache newCache) {
        // The other cache is copied under its own lock, and the copy is applied afterwards under
        // this lock, so the two locks are never held together.
        Map<String, Map<String, List<String>>> snapshot = new LinkedHashMap<String, Map<String, List<String>>>();
        synchronized (newCache.infos) {
            for (Map.Entry<String, InfoData> entry : newCache.infos.entrySet()) {
                snapshot.put(entry.getKey(), new LinkedHashMap<String, List<String>>(entry.getValue().getEntries()));
            }
        }
        synchronized (this.infos) {
            for (Map.Entry<String, Map<String, List<String>>> entry : snapshot.entrySet()) {
                InfoData temp = this.infos.get(entry.getKey());
                if (temp == null) {
                    temp = new InfoData(entry.getKey());
                    this.infos.put(entry.getKey(), temp);
                }
                for (Map.Entry<String, List<String>> newEntries : entry.getValue().entrySet()) {
                    // addValue replaces, so a key present in both caches ends with the other
                    // cache's list: k=[1] here and k=[2] there gives k=[2].
                    temp.addValue(newEntries.getKey(), newEntries.getValue());
                }
            }
        }
    }

    public void clearCache() {
        synchronized (this.infos) {
            this.infos.clear();
        }
    }

    @Override
    public String toString() {
        synchronized (this.infos) {
            return Joiner.on("|").withKeyValueSeparator("=").join(this.infos);
        }
    }
}
