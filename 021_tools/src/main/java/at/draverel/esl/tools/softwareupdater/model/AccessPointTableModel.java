/*
 * Keeps the rows of a Swing table of access point services. Each row's update state, connection
 * status, version, channel and last service status sit in separate maps keyed by the row's
 * position in the services list. addAccessPoint either appends a row or refreshes the row whose
 * host, port and path match, then fires table events. When the number of offline rows changed, it
 * also passes the ProblemsListener a map of access point ID to service. Within this class rows are
 * dropped only all at once by clearEntries, which keeps list positions and map keys aligned. The
 * other public methods, apart from the constructor, synchronize on the model.
 */
package at.draverel.esl.tools.softwareupdater.model;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.tools.softwareupdater.ProblemsListener;
import at.draverel.esl.tools.softwareupdater.SoftwareUpdate;
import at.draverel.esl.tools.softwareupdater.SoftwareUpdater;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class AccessPointTableModel implements TableModel
{
	static ESLLogger logger = ESLLogger.getLogger(AccessPointTableModel.class);
	
	/**
	 * A row's index in this list is the key used by every Integer-keyed map below.
	 */
	private List<AccessPointService> services = new CopyOnWriteArrayList<AccessPointService>();
	
	/**
	 * Written when a row is added and emptied only by clearEntries; refreshes overwrite only keys
	 * that already exist.
	 */
	private Map<Integer, SoftwareUpdate> updates = new HashMap<Integer, SoftwareUpdate>();
	private Map<Integer, AccessPointServiceStatus> serviceStatusMap = new HashMap<Integer, AccessPointServiceStatus>();
	private Map<Integer, ConnectionStatus> statusMap = new HashMap<Integer, ConnectionStatus>();
	private Map<Integer, Version> versions = new HashMap<Integer, Version>();
	/**
	 * A row added without a service status gets no channel key, so its channel cell is empty.
	 */
	private Map<Integer, WirelessChannel> channels = new HashMap<Integer, WirelessChannel>();
	
	private Set<TableModelListener> listeners = new HashSet<TableModelListener>();
	
	/**
	 * Rows currently seen as offline, keyed by row index; its size before and after addAccessPoint
	 * decides whether the ProblemsListener is called.
	 */
	private Map<Integer, AccessPointService> offlineAccessPoints = new ConcurrentHashMap<Integer, AccessPointService>();
	
	private final SoftwareUpdater softwareUpdater;
	
	private final ProblemsListener problemsListener;
	
	public AccessPointTableModel(SoftwareUpdater softwareUpdater, ProblemsListener problemsListener)
	{
		this.softwareUpdater = softwareUpdater;
		this.problemsListener = problemsListener;
	}

	@Override
	public synchronized int getRowCount()
	{
		return services.size();
	}

	@Override
	public synchronized int getColumnCount()
	{
		// Matches the indexes 0 to 6 handled by getColumnName, getColumnClass and getValueAt.
		return 7;
	}

	@Override
	public synchronized String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
			
			case 0:
				return "AP ID";
			case 1:
				return "Address";
			case 2:
				return "Version";
			case 3:
				return "Build";
			case 4:
				return "Channel";
			case 5:
				return "Status";
			case 6:
				return "Update";
		}
		
		// Any index outside 0 to 6 has no name.
		return null;
	}

	@Override
	public synchronized Class<?> getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
			return(Integer.class);
		case 1:
			return(String.class);
		case 2:
			return(String.class);
		case 3:
			return(Integer.class);
		case 4:
			return(Integer.class);
		case 5:
			return(ConnectionStatus.class);
		case 6:
			return(SoftwareUpdate.class);
		}
		
		return null;
	}

	@Override
	public synchronized boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	@Override
	public synchronized Object getValueAt(int rowIndex, int columnIndex)
	{
		// A row index outside the list makes get throw IndexOutOfBoundsException.
		AccessPointService service = services.get(rowIndex);
		
		if(service != null)
		{
			switch(columnIndex)
			{
				case 0:
					// Prefers the ID from the stored service status over the service's own ID.
					return getAccessPointId(service, rowIndex);
				case 1:
					return service.getServiceAddress().getHost();
				case 2:
					// getVersion falls back to Version.UNDEFINED, so this never dereferences null.
					return getVersion(rowIndex).getVersionString();
				case 3:
					// A build of 0 is shown as an empty cell: a stored build of 0 yields null, a
					// build of 1234 yields 1234.
					return(versions.get(rowIndex) != null && versions.get(rowIndex).getBuild() != 0) ? versions.get(rowIndex).getBuild() : null;
				case 4:
					return(channels.get(rowIndex) != null) ? channels.get(rowIndex).getChannelId() : null;
				case 5:
					// A row with no stored status shows UNKNOWN rather than an empty cell.
					return(statusMap.get(rowIndex) != null) ? statusMap.get(rowIndex) : ConnectionStatus.UNKNOWN;
				case 6:
					return updates.get(rowIndex);
			}
		}
		
		return null;
	}

	@Override
	public synchronized void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	@Override
	public synchronized void addTableModelListener(TableModelListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public synchronized void removeTableModelListener(TableModelListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Whole-table event; every shown caller holds the model lock while it runs.
	 */
	private void notifyContentChanged()
	{
		for(TableModelListener listener : listeners)
		{
			listener.tableChanged(new TableModelEvent(this));
		}
	}
	
	/**
	 * DELETE event over rows 0 to lastIndex, the last row index from before the clear.
	 */
	private void notifyContentCleared(int lastIndex)
	{
		for(TableModelListener listener : listeners)
		{
			listener.tableChanged(new TableModelEvent(this, 0, lastIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
		}
	}
	
	/**
	 * Single-row change event for the given row.
	 */
	private void notifyIntervalChanged(int index)
	{
		for(TableModelListener listener : listeners)
		{
			listener.tableChanged(new TableModelEvent(this, index));
		}
	}
	
	/**
	 * For a new row, ONLINE needs the status property "status" to equal ONLINE's string; anything
	 * else, or a null status, is OFFLINE and recorded as offline. For an existing row, any
	 * non-null status alone makes it ONLINE.
	 */
	public synchronized void addAccessPoint(AccessPointService service, AccessPointServiceStatus serviceStatus, SoftwareUpdate update)
	{
		int index = contains(service);
		// Taken before any change so the end of the method can tell whether the offline set grew
		// or shrank.
		int offlineAccessPointCount = offlineAccessPoints.size();
		
		if(index < 0)
		{
			services.add(service);
			// services.size() - 1 is the new row's index; the fourth access point is stored under
			// key 3.
			updates.put((services.size() - 1), update);
			
			ConnectionStatus connectionStatus = null;
			
			if(serviceStatus != null && ConnectionStatus.ONLINE.toString().equals(serviceStatus.getServiceStatus().getPropertyValue("status")))
			{
				connectionStatus = ConnectionStatus.ONLINE;
			}
			else
			{
				connectionStatus = ConnectionStatus.OFFLINE;
					
				if(!offlineAccessPoints.containsKey(index))
				{
					offlineAccessPoints.put(services.size() - 1, service);
				}
			}
			
			statusMap.put(services.size() - 1, connectionStatus);
			
			if(serviceStatus != null)
			{
				Version version = serviceStatus.getVersion();
				// Combines the reported version, or UNDEFINED when there is none, with the
				// reported build.
				version = new Version((version != null) ? version : Version.UNDEFINED, serviceStatus.getBuild());
				
				versions.put(services.size() - 1, version);
				
				channels.put(services.size() - 1, serviceStatus.getChannel());
			}
			else
			{
				versions.put(services.size() - 1, Version.UNDEFINED);
			}
			
			serviceStatusMap.put(services.size() - 1, serviceStatus);
			
			// Whole-table event because the row count changed; the updater is told only about new
			// rows, not refreshes.
			notifyContentChanged();
			
			softwareUpdater.notifyAccessPointAdded();
		}
		else
		{
			services.set(index, service);
			
			// Guarded by containsKey, like versions, serviceStatusMap and updates below, so a
			// refresh never creates keys the row lacks.
			if(statusMap.containsKey(index))
			{
				ConnectionStatus connectionStatus = null;
				
				if(serviceStatus != null)
				{
					connectionStatus = ConnectionStatus.ONLINE;
					
					if(offlineAccessPoints.containsKey(index))
					{
						offlineAccessPoints.remove(index);
					}
				}
				else
				{
					connectionStatus = ConnectionStatus.OFFLINE;
					
					if(!offlineAccessPoints.containsKey(index))
					{
						offlineAccessPoints.put(index, service);
					}
				}
				
				statusMap.put(index, connectionStatus);
			}
			
			// Version and channel are refreshed only for an online row; an offline row keeps its
			// last known values.
			if(statusMap.get(index) == ConnectionStatus.ONLINE)
			{
				if(versions.containsKey(index) && serviceStatus != null)
				{
					versions.put(index, new Version((serviceStatus.getVersion() != null) ? serviceStatus.getVersion() : Version.UNDEFINED, serviceStatus.getBuild()));
				}

				if(serviceStatus != null)
				{
					channels.put(index, serviceStatus.getChannel());
				}
			}
			
			if(serviceStatusMap.containsKey(index))
			{
				// A null status stored here makes column 0 fall back to the service's own ID.
				serviceStatusMap.put(index, serviceStatus);
			}
			
			if(updates.containsKey(index))
			{
				updates.put(index, update);
			}
			
			notifyIntervalChanged(index);
		}
		
		// Example: a row going from offline to online drops the size from 2 to 1 and triggers the
		// call; a refresh that leaves the set as it was does not.
		if(offlineAccessPointCount != offlineAccessPoints.size())
		{
			notifyProblemsListener();
		}
	}
	
	/**
	 * Builds a map from access point ID to service for each offline row, using the same ID lookup
	 * as column 0. Rows that share an ID collapse into one entry.
	 */
	private void notifyProblemsListener()
	{
		Map<Integer, AccessPointService> offlineAccessPointServices = new HashMap<Integer, AccessPointService>();
		
		for(Integer index : offlineAccessPoints.keySet())
		{
			offlineAccessPointServices.put(getAccessPointId(offlineAccessPoints.get(index), index), offlineAccessPoints.get(index));
		}
		
		problemsListener.offlineAccessPointsChanged(offlineAccessPointServices);
	}
	
	/**
	 * Matches on host, port and path of the service address, not on object identity, and returns
	 * the first match's row index or -1.
	 */
	public synchronized int contains(AccessPointService accessPointService)
	{
		for(AccessPointService service : services)
		{
			if(service.getServiceAddress().getHost().equals(accessPointService.getServiceAddress().getHost())
					&& service.getServiceAddress().getPort() == accessPointService.getServiceAddress().getPort()
					&& service.getServiceAddress().getPath().equals(accessPointService.getServiceAddress().getPath()))
				return(services.indexOf(service));
		}
		
		return(-1);
	}
	
	/**
	 * The change runs later on the Swing event thread, under this object's lock. The row is
	 * found with indexOf, not by address.
	 */
	public synchronized void setUpdateStatus(final AccessPointService service, final SoftwareUpdate update)
	{
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				synchronized(AccessPointTableModel.this)
				{
					// A service that is no longer listed, for example after clearEntries, gives -1
					// and nothing changes.
					int index = services.indexOf(service);
					
					// Compares by reference, so setting the same update object again sends no
					// event.
					if(index >= 0 && updates.get(index) != update)
					{
						updates.put(index, update);
						
						notifyIntervalChanged(index);
					}
				}
			}
		});
	}
	
	public synchronized List<AccessPointService> getAccessPointServices() {
		// Returns the live list itself; changes made through it bypass the per-row maps.
		return services;
	}
	
	public synchronized AccessPointService getAccessPointService(int index)
	{
		return services.get(index);
	}
	
	public synchronized SoftwareUpdate getUpdate(int index)
	{
		return updates.get(index);
	}
	
	public synchronized SoftwareUpdate getUpdate(AccessPointService service)
	{
		int index = services.indexOf(service);
		
		if(index >= 0)
		{
			return updates.get(index);
		}
		
		return null;
	}
	
	/**
	 * An unknown index is ignored; a known one gets a whole-table event.
	 */
	public synchronized void setUpdate(int index, SoftwareUpdate update)
	{
		if(updates.containsKey(index))
		{
			updates.put(index, update);
			notifyContentChanged();
		}
	}
	
	/**
	 * True when any row's update equals the given one; null always gives false.
	 */
	public synchronized boolean contains(SoftwareUpdate update)
	{
		if(update != null)
		{
			for(SoftwareUpdate softwareUpdate : updates.values())
			{
				if(softwareUpdate != null && softwareUpdate.equals(update))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Replaces each row's service with a new client at the same host, port and SSL setting, using
	 * the given user and password. A row whose client can't be built keeps its old service and the
	 * error is logged. No table event is sent.
	 */
	public synchronized void updateCredentials(String user, String password)
	{
		for(int i = 0; i < services.size(); i++)
		{
			AccessPointService accessPointService = services.get(i);
			
			ServiceAddress serviceAddress = new ServiceAddress(accessPointService.getServiceAddress().useSSL(), accessPointService.getServiceAddress().getHost(), accessPointService.getServiceAddress().getPort(), user, password);
		
			try
			{
				services.set(i, new AccessPointServiceClient(accessPointService.getAccessPointId(), serviceAddress, true, false));
			}
			catch (InitializationException exc)
			{
				logger.error("Could not set credentials for: %s", serviceAddress);
				logger.logException(exc);
			}
		}
	}
	
	public synchronized void clearEntries()
	{
		// Read before clearing so the DELETE event covers the old rows; an empty model gives -1,
		// which skips both events.
		int lastIndex = services.size() - 1;
		
		services.clear();
		
		updates.clear();
		serviceStatusMap.clear();
		statusMap.clear();
		versions.clear();
		channels.clear();
		
		// The listener is called only when there were offline rows, and then it receives an empty
		// map.
		if(!offlineAccessPoints.isEmpty())
		{
			offlineAccessPoints.clear();
			notifyProblemsListener();
		}
		
		if(lastIndex >= 0)
		{
			// DELETE for the removed rows, followed by a whole-table change.
			notifyContentCleared(lastIndex);
			notifyContentChanged();
		}
	}
	
	public synchronized Version getVersion(int index)
	{
		// An unknown row gives UNDEFINED instead of null.
		return(versions.get(index) != null) ? versions.get(index) : Version.UNDEFINED;
	}
	
	/**
	 * Returns -1 when no row matches by address.
	 */
	public synchronized int getAccessPointId(AccessPointService accessPointService)
	{
		int index = contains(accessPointService);
		
		if(index >= 0)
		{
			return getAccessPointId(accessPointService, index);
		}
		else
		{
			return -1;
		}
	}
	
	private int getAccessPointId(AccessPointService service, int index)
	{
		// The stored status's ID wins; the service's own ID is used when the row has no status.
		return(serviceStatusMap.get(index) != null) ? serviceStatusMap.get(index).getAccessPointId() : service.getAccessPointId();
	}
	
	/**
	 * Looks the row up by address; returns UNDEFINED when no row matches.
	 */
	public synchronized Version getVersion(AccessPointService accessPointService)
	{
		int index = contains(accessPointService);
		
		if(index >= 0)
		{
			return getVersion(index);
		}
		else
		{
			return Version.UNDEFINED;
		}
	}
}
