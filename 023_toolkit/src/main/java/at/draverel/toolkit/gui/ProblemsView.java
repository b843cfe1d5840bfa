/*
 * Shows the current problems as a single-selection list in a scrolling panel, backed by a
 * ProblemListModel that keeps them sorted. update hands a new collection to the model and then
 * notifies view listeners, and getTitle builds the tab title from the model's cached count of
 * problems whose severity is not INFO.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.problem.Problem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A view listing the current problems.
 */
public class ProblemsView extends AbstractView implements View {

    static ESLLogger logger = ESLLogger.getLogger(ProblemsView.class);

    private final JPanel panel;
    private final ProblemListModel model = new ProblemListModel();
    private final JList list = new JList(model);

    public ProblemsView(final MouseListener mouseListener) {
        // Delegating to the no-argument constructor first means the list is fully configured
        // before the caller's mouse listener is attached.
        this();
        list.addMouseListener(mouseListener);
    }

    public ProblemsView() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new LabelRenderer());

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setPreferredSize(new Dimension(200, 30));
        // The vertical scrollbar is always shown; the horizontal one appears only when a message
        // is wider than the list.
        panel.add(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    }

    public void update(final Collection<Problem> problems) {
        model.setProblems(problems);
        // Notifying after the model change means a listener that reads getTitle in response
        // already sees the new count.
        notifyUpdated();
    }

    public JList getList() {
        return list;
    }

    public ProblemListModel getModel() {
        return model;
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public String getTitle() {
        final int count = model.getNonInfoProblemsCount();
        // With no non-INFO problems the title is plain "Problems"; three problems of which one is
        // INFO give "Problems (2)".
        return count == 0 ? "Problems" : String.format("Problems (%d)", count);
    }


    /**
     * Simple renderer which shows the problem message with an icon for its severity.
     */
    private static class LabelRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // The super call applies the list's selection and focus colours to this label before
            // its text and icon are replaced.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            final Problem problem = (Problem) value;
            setText(problem.getMessage());
            // The icon is looked up by the severity's string form in lower case.
            setIcon(IconUtils.loadImageIcon(problem.getSeverity().toString().toLowerCase()));
            return this;
        }
    }
}
