/*
 * Callback interface for reporting label operation outcomes. Join, event and set-key each have a
 * committed and a failed call, and ping has only a failed one. Every call gets the label address
 * and a time, and a committed join also reports whether the key was unset.
 */
package at.draverel.esl.wireless;

import org.joda.time.DateTime;

public interface InternalUpdateTaskCommit {
	
	void joinCommitted(final Address labelAddress, final DateTime joinTime, final boolean keyWasUnset);
	
	void joinFailed(final Address labelAddress, final DateTime lastContact);
	
	void eventCommitted(final Address labelAddress, final DateTime lastContact);
	
	void eventFailed(final Address labelAddress, final DateTime lastContact);
	
	void setKeyCommitted(final Address labelAddress, final DateTime lastContact);
	
	void setKeyFailed(final Address labelAddress, final DateTime lastContact);
	
	void pingFailed(final Address labelAddress, final DateTime lastContact);
	
}
