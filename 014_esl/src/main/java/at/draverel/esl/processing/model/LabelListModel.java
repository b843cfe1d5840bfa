/*
 * Keeps a sorted list of label addresses with no duplicates for a Swing list, and notifies
 * registered listeners after each change. Each mutator sorts the list by Address's natural order
 * and then fires one CONTENTS_CHANGED event that covers the whole list. getLabels returns the live
 * list, so changes made through it skip both sorting and notification.
 */
package at.draverel.esl.processing.model;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class LabelListModel implements ListModel {

	private List<Address> labels = new ArrayList<Address>();

	private Set<ListDataListener> listeners = new HashSet<ListDataListener>();

	@Override
	public int getSize() {
		return labels.size();
	}

	@Override
	public Object getElementAt(int index) {
		// An index past the end returns null instead of throwing; a negative index still reaches
		// List.get and throws.
		if (index < labels.size()) {
			return labels.get(index);
		}
		return null;
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	public void addLabel(Address address) {
		// A null or already present address is ignored and no event fires.
		if ((address != null) && (!labels.contains(address))) {
			labels.add(address);
			Collections.sort(labels);
			notifyContentChanged();
		}
	}

	public void addLabels(Collection<Address> addresses) {
		for (Address address : addresses) {
			// Listeners are notified even when every given address was already present.
			if (!labels.contains(address)) {
				labels.add(address);
			}
		}
		Collections.sort(labels);
		notifyContentChanged();
	}
	
	public void removeLabel(Collection<Address> addresses){
		if(addresses != null){
			for(Address addr : addresses){
				if(addr != null){
					labels.remove(addr);
				}
			}
			Collections.sort(labels);
			notifyContentChanged();
		}
	}

	private void notifyContentChanged() {
		for (ListDataListener listener : listeners) {
			// On an empty list the event range is 0 to -1.
			listener.contentsChanged(new ListDataEvent(this,
					ListDataEvent.CONTENTS_CHANGED, 0, labels.size() - 1));
		}
	}

	public List<Address> getLabels() {
		return labels;
	}

	public boolean contains(Address address) {
		return labels.contains(address);
	}

	public int getIndex(Address address) {
		return labels.indexOf(address);
	}
}
