/*
 * Holds the label address ranges and the named features of a licence. Features are indexed by key,
 * so only one feature per key is kept. getLabels expands every range into one sorted set of
 * addresses. getOptimizedRanges rebuilds from that set the fewest ranges of consecutive addresses,
 * which merges overlapping and adjacent ranges. All getters return unmodifiable views.
 */
package at.draverel.esl.type;

import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.AddressSequence;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The LicenceContent holds the content of a decoded and valid licence.
 */
public class LicenceContent {

    static ESLLogger logger = ESLLogger.getLogger(LicenceContent.class);
    private final List<Range<Address>> labelRanges;
    private final Map<String, LicencedFeature> features;

    public LicenceContent(Set<LicencedFeature> features) {
        this(Collections.<Range<Address>>emptyList(), features);
    }

    public LicenceContent(List<Range<Address>> labelRanges, Set<LicencedFeature> features) {
        // Copied so that later changes to the caller's list do not affect this content.
        this.labelRanges = new ArrayList<Range<Address>>(labelRanges);
        this.features = new HashMap<String, LicencedFeature>();
        for (LicencedFeature feature : features) {
            this.features.put(feature.getKey(), feature);
        }
    }

    /**
     * Returns licence label ranges. You may get through the optimized ranges get the valid addresses.
     */
    public List<Range<Address>> getLabelRanges() {
        return Collections.unmodifiableList(labelRanges);
    }

    /**
     * Get all licenced features
     */
    public Set<LicencedFeature> getFeatures() {
        return Collections.unmodifiableSet(new HashSet<LicencedFeature>(features.values()));
    }

    public SortedSet<Address> getLabels() {
        // The TreeSet sorts by Address's natural order and keeps an address that appears in
        // several ranges only once.
        SortedSet<Address> labels = new TreeSet<Address>();
        Iterator<Address> iterator;
        for (Range<Address> labelRange : labelRanges) {
            iterator = labelRange.iterator();
            while (iterator.hasNext()) {
                Address address = iterator.next();
                labels.add(address);
            }
        }
        return Collections.unmodifiableSortedSet(labels);
    }

    public List<Range<Address>> getOptimizedRanges() {
        List<Range<Address>> optimized = new ArrayList<Range<Address>>();
        Set<Address> labels = getLabels();

        Address start = null;
        Address end = null;
        Address next = null;
        // next holds the successor of the current run's end, as given by AddressSequence. A label
        // equal to it extends the run; any other label closes the run and starts a new one.
        // Example: for sorted addresses a, its successor b, and an unrelated c, the result is the
        // ranges a–b and c–c.
        for (Address label : labels) {
            if (start == null) {
                start = label;
                end = label;
                next = new AddressSequence(label).next().value();
            } else if (label.equals(next)) {
                end = label;
                next = new AddressSequence(label).next().value();
            } else {
                Range<Address> range = new Range<Address>(start, end);
                optimized.add(range);
                start = label;
                end = label;
                next = new AddressSequence(label).next().value();
            }
        }
        // Closes the last run; with no labels, start stays null and the result is empty.
        if (start != null) {
            Range<Address> range = new Range<Address>(start, end);
            optimized.add(range);
        }
        return Collections.unmodifiableList(optimized);
    }
}
