/*
 * Callback with one method, no arguments and no result.
 */
package at.draverel.esl.core;

public interface QueryAnsweredNotify
{
    void queryAnswered();
}
