/*
 * Backs a Swing list of service addresses, each shown as host:port, and keeps the list free of
 * duplicates. Two addresses count as the same when their connection strings are equal or their
 * host and port match. Each change sends one contentsChanged event over the whole list. The model
 * uses no locking.
 */
package at.draverel.esl.tools.softwareupdater.model;

import at.draverel.esl.core.ServiceAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ServiceAddressListModel implements ListModel
{
	private List<ServiceAddress> serviceAddresses;
	
	private Set<ListDataListener> listeners = new HashSet<ListDataListener>();
	
	public ServiceAddressListModel(Collection<ServiceAddress> serviceAddresses)
	{
		// Copies the given collection; null gives an empty list.
		if(serviceAddresses != null) this.serviceAddresses = new ArrayList<ServiceAddress>(serviceAddresses);
		else this.serviceAddresses = new ArrayList<ServiceAddress>();
	}
	
	public ServiceAddressListModel()
	{
		this(null);
	}

	@Override
	public int getSize()
	{
		return serviceAddresses.size();
	}

	@Override
	public Object getElementAt(int index)
	{
		ServiceAddress serviceAddress = null;
		
		// A negative index is not guarded and makes get throw; an index at or past the size gives
		// null.
		if(index < serviceAddresses.size())
		{
			serviceAddress = serviceAddresses.get(index);
			
			return(serviceAddress.getHost() + ":" + serviceAddress.getPort());
		}
		else
		{
			return(null);
		}
	}

	@Override
	public void addListDataListener(ListDataListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListDataListener(ListDataListener listener)
	{
		listeners.remove(listener);
	}
	
	private void notifyContentChanged()
	{
		for(ListDataListener listener : listeners)
		{
			// Sends a CONTENTS_CHANGED event over the whole list through contentsChanged. index1 is
			// the size, one past the last element.
			listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, serviceAddresses.size()));
		}
	}
	
	public void removeServiceAddress(int index)
	{
		// Removes by position; an out-of-range index throws before any event is sent.
		serviceAddresses.remove(index);
		
		notifyContentChanged();
	}
	
	public void addServiceAddress(ServiceAddress serviceAddress)
	{
		if(!contains(serviceAddress))
		{
			serviceAddresses.add(serviceAddress);
			notifyContentChanged();
		}
	}
	
	public List<ServiceAddress> getServiceAddresses()
	{
		// Returns the live list, not a copy.
		return serviceAddresses;
	}
	
	private boolean contains(ServiceAddress serviceAddress) {
		for(ServiceAddress currentServiceAddress : serviceAddresses)
		{
			if(isEqual(serviceAddress, currentServiceAddress))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Two addresses with different connection strings still count as equal when they share host
	 * and port.
	 */
	private boolean isEqual(ServiceAddress serviceAddress1, ServiceAddress serviceAddress2)
	{
		if(serviceAddress1.getConnectionString().equals(serviceAddress2.getConnectionString()))
		{
			return true;
		}
		
		if(
			serviceAddress1.getHost().equals(serviceAddress2.getHost())
			&& serviceAddress1.getPort() == serviceAddress2.getPort()
		)
		{
			return true;
		}
		
		return false;
	}

	public void clear()
	{
		serviceAddresses.clear();
		notifyContentChanged();
	}

	/**
	 * Checked against the list as it grows, so equal addresses within the argument are added only
	 * once; one event is sent even when nothing was added.
	 */
	public void addServiceAddresses(Collection<ServiceAddress> addresses)
	{
		for(ServiceAddress serviceAddress : addresses)
		{
			if(!contains(serviceAddress))
			{
				serviceAddresses.add(serviceAddress);
			}
		}
		
		notifyContentChanged();
	}

	/**
	 * Collects the addresses first and then removes them by value, so earlier removals don't shift
	 * later indexes: indices {0, 2} of [A, B, C] leave [B].
	 */
	public void removeServiceAddresses(int[] selectedIndices)
	{
		List<ServiceAddress> addressesToRemove = new ArrayList<ServiceAddress>();
		
		for(int index : selectedIndices)
		{
			addressesToRemove.add(serviceAddresses.get(index));
		}
		
		for(ServiceAddress address : addressesToRemove)
		{
			serviceAddresses.remove(address);
		}
		
		notifyContentChanged();
	}
}
