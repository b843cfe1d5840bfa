/*
 * Pairs an options table entry with a column index so the pair can be compared as a key; two
 * instances are equal when their entries are equal and their column numbers match.
 */
package at.draverel.toolkit.gui.options;

public class CellComponentEntry {

	private final OptionsTableEntry tableEntry;

	private final int column;


	public CellComponentEntry(OptionsTableEntry tableEntry, int column) {
		this.tableEntry = tableEntry;
		this.column = column;
	}

	public OptionsTableEntry getTableEntry() {
		return tableEntry;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object other) {
		if(other != null && other instanceof CellComponentEntry) {
			CellComponentEntry otherEntry = (CellComponentEntry) other;
			return tableEntry.equals(otherEntry.tableEntry) && column == otherEntry.column;
		}
		return false;
	}

}
