package at.draverel.toolkit.gui;

import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A model for holding problems, sorted by severity and identifier.
 */
public class ProblemListModel implements ListModel {

    /**
     * Sorted by ascending priority level, then by identifier. Two problems with the same level and
     * identifier compare as 0, so the set keeps only one of them.
     */
    private final SortedSet<Problem> problems = new TreeSet<>(new Comparator<Problem>() {
        @Override
        public int compare(Problem problem1, Problem problem2) {
            final int severityDiff = problem1.getSeverity().getPriorityLevel() - problem2.getSeverity().getPriorityLevel();
            if (severityDiff != 0) {
                return severityDiff;
            }

            return problem1.getIdentifier().compareTo(problem2.getIdentifier());
        }
    });
    private final List<ListDataListener> listeners = new CopyOnWriteArrayList<>(); //avoid ConcurrentModificationException
    private int nonInfoCount; //cache the non-info count so it is only calculated when the problems have been changed

    /**
     * Replaces all problems. Only the swap runs under the lock; listeners are notified afterwards,
     * outside it.
     */
    public void setProblems(final Collection<Problem> problems) {
        final int oldSize;
        final int newSize;
        synchronized (this) {
            oldSize = this.problems.size();
            this.problems.clear();
            this.problems.addAll(problems);
            newSize = this.problems.size();
            // Counted over the passed collection, not over the set, so entries the set merged as
            // equal are each counted.
            nonInfoCount = Collections2.filter(problems, new Predicate<Problem>() {
                @Override
                public boolean apply(final Problem input) {
                    return input.getSeverity() != ProblemSeverity.INFO;
                }
            }).size();
        }
        // The new size is taken from the set, which may have merged entries. Growing from 3 to 5 reports rows 3..4
        // as added; shrinking reports the dropped tail as removed. All rows are then reported as
        // changed, because re-sorting can move any entry.
        for (ListDataListener listener : listeners) {
            if (oldSize < newSize) {
                ListDataEvent evt = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, oldSize, newSize - 1);
                listener.intervalAdded(evt);
            }
            if (oldSize > newSize) {
                ListDataEvent evt = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, newSize, oldSize - 1);
                listener.intervalRemoved(evt);
            }
            if (newSize > 0) {
                ListDataEvent evt = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, newSize - 1);
                listener.contentsChanged(evt);
            }
        }
    }

    public synchronized int getNonInfoProblemsCount() {
        return nonInfoCount;
    }

    @Override
    public synchronized int getSize() {
        return problems.size();
    }

    @Override
    public synchronized Problem getElementAt(int index) {
        // The set has no index access, so each call copies it into an array; this costs O(n) per
        // lookup.
        return problems.toArray(new Problem[problems.size()])[index];
    }

    @Override
    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }
}
