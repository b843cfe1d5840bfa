/*
 * Wraps an OptionsTable in a scroll pane inside a panel and presents it as a titled view. Updates
 * and clears go to the table first, and notifyUpdated is called after each. The title shows the
 * table's current row count.
 */
package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.AbstractView;
import at.draverel.toolkit.gui.CellEditorFactory;
import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.gui.View;
import at.draverel.toolkit.gui.ViewState;
import at.draverel.toolkit.gui.event.EventDispatcher;
import at.draverel.toolkit.tree.TreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class OptionsView extends AbstractView implements View {

    private JPanel panel;
    private JScrollPane scrollPane;
    private String title;
    private OptionsTable table;


    public OptionsView(String title, CellEditorFactory cellEditorFactory, EventDispatcher eventDispatcher, ViewState viewState) {
        this.title = title;
        table = new OptionsTable(cellEditorFactory, eventDispatcher, viewState);
        scrollPane = new JScrollPane(table);
        panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.setVisible(true);
        scrollPane.setVisible(true);
    }

    /**
     * The table is filled before listeners are notified, so they see the new rows.
     */
    public void update(TreeNode<DisplayableOption, String> treeNode) {
        table.update(treeNode);

        notifyUpdated();
    }

    public void clearElements() {
        table.clearElements();
        notifyUpdated();
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public String getTitle() {
        // Shows the row count the table reports, for example "Text (12)".
        return title + " (" + table.getRowCount() + ")";
    }


    public void addMouseListener(MouseListener listener) {
        table.addMouseListener(listener);
    }

    /**
     * Discards any edit in progress without committing it, and does nothing when no cell is being
     * edited.
     */
    public void cancelEdit(){
        TableCellEditor cellEditor = table.getCellEditor();
        if(cellEditor != null){
            cellEditor.cancelCellEditing();
        }
    }

    public JTable getTable(){
        return table;
    }


}
