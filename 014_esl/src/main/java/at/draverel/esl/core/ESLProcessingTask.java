/*
 * One unit of periodic work; run may throw any exception, which callers handle.
 */
package at.draverel.esl.core;

public interface ESLProcessingTask {

    void run() throws Exception;

}
