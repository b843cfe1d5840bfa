/*
 * Counts handled results as valid or failed using Result.isError, and measures elapsed time from
 * construction. Subclasses that call super.handleResult therefore get totals for their summaries.
 */
package at.draverel.toolkit.integritycheck;

public abstract class AbstractResultHandler implements ResultHandler {
    private final long startTime;
    private int validFiles = 0;
    private int failedFiles = 0;

    public AbstractResultHandler() {
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void handleResult(FileIntegrityResult result) {
        if (result.getResult().isError()) failedFiles++;
        else validFiles++;
    }

    @Override
    public boolean isFailed() {
        // True as soon as one missing, unreadable or mismatching file has been handled.
        return failedFiles > 0;
    }

    public int getTotalFiles() {
        return validFiles + failedFiles;
    }

    public int getValidFiles() {
        return validFiles;
    }

    public int getFailedFiles() {
        return failedFiles;
    }

    public long getTimeElapsed() {
        return System.currentTimeMillis() - startTime;
    }
}
