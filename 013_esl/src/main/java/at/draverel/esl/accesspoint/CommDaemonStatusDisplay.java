/*
 * Three display levels, FULL, SLOT_ONLY and NONE, with no behaviour attached.
 */
package at.draverel.esl.accesspoint;

public enum CommDaemonStatusDisplay {
    FULL, SLOT_ONLY, NONE
}
