/*
 * Three-valued status, where UNKNOWN stands apart from both ONLINE and OFFLINE.
 */
package at.draverel.esl.server.provisioning;

public enum Status {

    UNKNOWN,
    ONLINE,
    OFFLINE;
}
