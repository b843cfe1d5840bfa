/*
 * Table model for the options view: it flattens an option tree into a list of entries and shows
 * only the visible ones. Rows are found by counting visible entries, so hiding entries shrinks the
 * table without removing them. The key column gives the display name and the value column gives
 * the whole entry for the renderer and editors.
 */
package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.tree.TreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class OptionsTableModel extends AbstractTableModel {
    public final static int COL_KEY = 0;
    public final static int COL_VALUE = 1;
    private final static int COLUMN_COUNT = 2;

    private List<OptionsTableEntry> elements = new ArrayList<OptionsTableEntry>();


    /**
     * Appends the node, then its subtree depth first. Leaf children come before branch children,
     * and the leaves end up in reverse order. Children [a, B, c], where only B has children, give
     * node, c, a, then B and its subtree. The structure event fires once for each node added.
     */
    public void update(TreeNode<DisplayableOption, String> treeNode) {
        elements.add(new OptionsTableEntry(treeNode.getNodePath(), treeNode.getNodeElement(), treeNode.getDecorationElement(), treeNode.getId()));

        List<TreeNode<DisplayableOption, String>> stack = new LinkedList<TreeNode<DisplayableOption, String>>();
        for ( TreeNode<DisplayableOption, String> child : treeNode.getNodes() ) {
            if ( child.hasChildren() ) {
                stack.add(child);
            }
            else {
                stack.add(0, child);
            }
        }
        for ( TreeNode<DisplayableOption, String> child : stack ) {
            update(child);
        }
        fireTableStructureChanged();
    }

    
    public OptionsTableEntry getTableEntry(int rowIndex) {
        return elements.get(rowIndex);
    }

    public void clearElements() {
        elements.clear();
    }

    public int getTotalRowCount() {
        return elements.size();
    }

    /**
     * Returns the live list, so changes to entries, such as visibility, take effect in the model
     * directly.
     */
    public List<OptionsTableEntry> getAllRows() {
        return elements;
    }

    @Override
    public int getRowCount() {
        // Hidden rows are not counted, so JTable row indexes refer to visible rows only.
        return getVisibleRowCount();
    }

    public int getVisibleRowCount() {
        int visibleRowCount = 0;
        for ( OptionsTableEntry element : elements ) {
            visibleRowCount = element.isVisible() ? visibleRowCount + 1 : visibleRowCount;
        }
        return visibleRowCount;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * Maps a visible row index to its entry. currentRow starts at -1, so the first visible entry
     * is row 0. Returns null when there are fewer visible rows than asked for.
     */
    public OptionsTableEntry getVisibleRowAt(int row) {
        int currentRow = -1;
        for ( int i = 0; i < elements.size(); i++ ) {
            OptionsTableEntry element = elements.get(i);
            if ( element.isVisible() ) {
                currentRow++;
            }
            if ( currentRow == row ) {
                return element;
            }
        }
        return null;
    }

    @Override
    public Object getValueAt(int row, int col) {

        if ( row >= elements.size() ) {
            return null;
        }
        if ( col >= COLUMN_COUNT ) {
            return null;
        }

        OptionsTableEntry element = getVisibleRowAt(row);
        if ( element != null ) {
            if ( col == COL_KEY ) {
                return element.getPresentationName();
            }
            else if ( col == COL_VALUE ) {
                return element;
            }
        }
        // Returned when no visible entry matches the row.
        return "<unknown>";
    }

    @Override
    public String getColumnName(int col) {
        if ( col == COL_KEY ) {
            return "Key";
        }
        else if ( col == COL_VALUE ) {
            return "Value";
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell reports itself editable, so the table can hand each cell to its editor.
        return true;
    }
}
