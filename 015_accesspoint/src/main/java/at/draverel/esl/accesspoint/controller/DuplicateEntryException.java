/*
 * Checked exception signalling an access point ID or address already present.
 */
package at.draverel.esl.accesspoint.controller;

@SuppressWarnings("serial")
class DuplicateEntryException extends Exception {

    public DuplicateEntryException(String message) {
        super(message);
    }

}
