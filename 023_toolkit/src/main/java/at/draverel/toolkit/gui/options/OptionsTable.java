package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.CellEditorFactory;
import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.gui.ViewState;
import at.draverel.toolkit.gui.event.EventDispatcher;
import at.draverel.toolkit.tree.TreeNode;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

/**
 * This Class creates the table which contains all options.
 */
public class OptionsTable extends JTable {

	/**
	 * The table model contains all options to display
	 */
	private OptionsTableModel tableModel;

	/**
     * The Options Table Cell Renderer is used to render code related tags.
	 */
	private OptionsTableCellRenderer cellRenderer;

    private CellEditorFactory cellEditorFactory;


	/**
     * Creates a new Table object which will show all values and descriptions of options.
     *
     */
    public OptionsTable(CellEditorFactory cellEditorFactory, EventDispatcher eventDispatcher, ViewState viewState) {

		super();

		tableModel = new OptionsTableModel();
		cellRenderer = new OptionsTableCellRenderer(eventDispatcher, viewState);
		this.cellEditorFactory = cellEditorFactory;

		setModel(tableModel);
		setEnabled(true);
		setDragEnabled(false);
		setCellSelectionEnabled(true);
		setColumnSelectionAllowed(true);
		setRowSelectionAllowed(true);
		// Together with cell selection enabled, only a single cell can be selected at a time.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Registered for Object.class, so this renderer draws every column regardless of value
		// type.
		setDefaultRenderer(Object.class, cellRenderer);

		setVisible(true);

		setFillsViewportHeight(true);
		// Every row uses a fixed height of 22 pixels.
		setRowHeight(22);
	}

    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        // Every cell's editor comes from the factory, which receives the model, row and column.
        // This replaces JTable's per-column-class lookup.
        return cellEditorFactory.getEditor(tableModel, row, col);
    }


	/**
	 * Updates the table with the content of an element
     * @param treeNode the new tree node containing all options to display
	 */
    public void update(TreeNode<DisplayableOption, String> treeNode) {
		// Cleared first, so rows of the previously shown element are removed before the new node's
		// options are added.
		tableModel.clearElements();
        tableModel.update(treeNode);
	}

    /**
     * Removes all elements from the tables.
     */
    public void clearElements() {
        tableModel.clearElements();
    }

}
