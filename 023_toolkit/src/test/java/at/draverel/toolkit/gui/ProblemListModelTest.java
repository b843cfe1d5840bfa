/*
 * Feeds the model two equal warnings and expects one row. The listener reads back the last index
 * of every added or changed interval through getElementAt. If the model announces a row beyond the
 * merged list and getElementAt throws for it, the test fails.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.ProblemSeverity;

import java.util.Arrays;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Assert;
import org.junit.Test;

/**
 * Two problems with the same severity and identifier are one row, and the list is told of no row
 * beyond it.
 */
public class ProblemListModelTest {

    @Test
    public void testMergedProblemsAreReportedOnce() {
        final ProblemListModel model = new ProblemListModel();
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                model.getElementAt(e.getIndex1());
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                model.getElementAt(e.getIndex1());
            }
        });

        // Both entries match in severity, identifier and message.
        model.setProblems(Arrays.asList(
                new MessageProblem(ProblemSeverity.WARNING, "Offline Access Point 1", "not reachable"),
                new MessageProblem(ProblemSeverity.WARNING, "Offline Access Point 1", "not reachable")));

        Assert.assertEquals(1, model.getSize());
    }
}
