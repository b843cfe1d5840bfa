/*
 * Prints each result line as it arrives. On finished it prints a summary such as "Validation of 3
 * files finished within 12 milliseconds (2 valid, 1 failed)", followed by "Validation FAILED".
 */
package at.draverel.toolkit.integritycheck;

import java.io.PrintStream;

public class PrintStreamResultHandler extends AbstractResultHandler {
    private final PrintStream printStream;

    public PrintStreamResultHandler(PrintStream printStream) {
        super();
        this.printStream = printStream;
    }

    @Override
    public void handleResult(FileIntegrityResult result) {
        // Counting first keeps the totals used by finished in step with the printed lines.
        super.handleResult(result);
        printStream.println(result.toString());
    }

    @Override
    public void finished() {
        printStream.format(
                "Validation of %d files finished within %d milliseconds (%d valid, %d failed)%n",
                getTotalFiles(),
                getTimeElapsed(),
                getValidFiles(),
                getFailedFiles()
        );

        printStream.format("Validation %s%n", getFailedFiles() == 0 ? "SUCCESSFUL" : "FAILED");
    }
}
