/*
 * Shows service addresses as "host:port" strings for a Swing list and tracks one selected entry by
 * index, which is marked with " (selected)". removeServiceAddress shifts that index so it keeps
 * pointing at the same entry, and every change fires a CONTENTS_CHANGED event over the whole list.
 * Duplicates are found by connection string when adding, while setSelected finds entries with
 * equals.
 */
package at.draverel.esl.processing.model;

import at.draverel.esl.core.ServiceAddress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ServiceAddressListModel implements ListModel {

	private List<ServiceAddress> serviceAddresses;

	private Set<ListDataListener> listeners = new HashSet<ListDataListener>();

	/**
	 * -1 means nothing is selected, and getSelected then returns null.
	 */
	private int selectedIndex = -1;

	public ServiceAddressListModel(List<ServiceAddress> serviceAddresses) {
		if (serviceAddresses != null) {
			// The given list is kept as is, so the caller and this model share it.
			this.serviceAddresses = serviceAddresses;
		} else {
			this.serviceAddresses = new ArrayList<ServiceAddress>();
		}
	}

	public ServiceAddressListModel() {
		serviceAddresses = new ArrayList<ServiceAddress>();
	}

	@Override
	public int getSize() {
		return serviceAddresses.size();
	}

	@Override
	public Object getElementAt(int index) {
		// An out-of-range index throws from List.get; a null entry yields null.
		ServiceAddress serviceAddress = serviceAddresses.get(index);
		if (serviceAddress != null) {
			String selectedString = "";
			if (selectedIndex == index) {
				selectedString = " (selected)";
			}
			return serviceAddress.getHost() + ":" + serviceAddress.getPort()
					+ selectedString;
		}
		return null;
	}

	@Override
	public void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListDataListener(ListDataListener listener) {
		listeners.remove(listener);
	}

	private void notifyContentChanged() {
		for (ListDataListener listener : listeners) {
			listener.contentsChanged(new ListDataEvent(this,
					ListDataEvent.CONTENTS_CHANGED, 0, serviceAddresses.size() - 1));
		}
	}

	public void removeServiceAddress(int index) {
		serviceAddresses.remove(index);
		// Example: with the selection at 3, removing 1 moves it to 2, removing 3 clears it, and
		// removing 5 leaves it at 3.
		if (index == selectedIndex) {
			selectedIndex = -1;
		} else if (index < selectedIndex) {
			selectedIndex--;
		}
		notifyContentChanged();
	}

	public void addServiceAddress(ServiceAddress serviceAddress) {
		// An address whose connection string is already present is dropped silently and no event
		// fires.
		if (!contains(serviceAddress)) {
			serviceAddresses.add(serviceAddress);
			notifyContentChanged();
		}
	}

	public List<ServiceAddress> getServiceAddresses() {
		return serviceAddresses;
	}

	/**
	 * Compares the connection strings instead of using equals().
	 */
	private boolean contains(ServiceAddress serviceAddress) {
		boolean contains = false;
		for (ServiceAddress currentServiceAddress : serviceAddresses) {
			if (serviceAddress.getConnectionString().equals(
					currentServiceAddress.getConnectionString())) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public void setSelected(ServiceAddress serviceAddress) {
		// indexOf uses equals rather than the connection-string comparison used when adding; an
		// address not in the list leaves the selection unchanged.
		int index = serviceAddresses.indexOf(serviceAddress);
		if (index >= 0) {
			selectedIndex = index;
			notifyContentChanged();
		}
	}

	public ServiceAddress getServiceAddress(int index) {
		return serviceAddresses.get(index);
	}
	
	public ServiceAddress getSelected(){
		ServiceAddress serviceAddress = null;
		if(selectedIndex >= 0){
			serviceAddress = serviceAddresses.get(selectedIndex);
		}
		return serviceAddress;		
	}
}
