/*
 * A MessageProblem located in a table by field id, row number and column number.
 */
package at.draverel.toolkit.problem;

public class RenderingTableProblem extends MessageProblem {

    private final int rowNumber;
    private final int columnNumber;
    private final int fieldId;

    /**
     * The argument order is fieldId, then rowNumber, then columnNumber, all ints, so swapped
     * arguments at a call site still compile.
     */
    public RenderingTableProblem(final ProblemSeverity severity, final String identifier, final String message, final int fieldId, final int rowNumber, final int columnNumber) {
        super(severity, identifier, message);
        this.rowNumber = rowNumber;
        this.columnNumber = columnNumber;
        this.fieldId = fieldId;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public int getFieldId() {
        return fieldId;
    }
}
