/*
 * Names the three kinds of record change a dataset listener can report.
 */
package at.draverel.esl.persistence;

public enum DatasetAction {

    INSERT,
    MODIFY,
    DELETE;

}
