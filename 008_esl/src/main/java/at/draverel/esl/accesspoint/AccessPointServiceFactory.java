/*
 * Builds access point clients from connection strings. It reads the strings from a file or a list,
 * skips lines starting with '#', and parses each of the others through ServiceAddress.fromString.
 * It then turns the addresses into AccessPointServiceClient instances. The ids given here are only
 * starting values, since each client replaces its id with the one reported by a successful status
 * query.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class AccessPointServiceFactory {

	/**
	 * FileNotFoundException is caught before IOException because it is a subclass. Any other
	 * failure, such as a malformed address, is wrapped without a message.
	 */
	public Collection<ServiceAddress> loadAddressesFromFile(File configFile) throws InitializationException {
		try {
			List<String> lines = FileUtils.readLines(configFile);
			return loadAddresses(lines);
		} catch (FileNotFoundException exc) {
			throw new InitializationException("Could not find configuration file '%s'", configFile.getAbsolutePath());
		} catch (IOException exc) {
			throw new InitializationException(exc, "Could not read configuration file '%s'", configFile.getAbsolutePath());
		} catch (Exception exc) {
			throw new InitializationException(exc);
		}
	}
	
	public Collection<ServiceAddress> loadAddresses(List<String> connectionStrings) throws MalformedURLException {
		Collection<ServiceAddress> addresses = new ArrayList<ServiceAddress>(connectionStrings.size());
		
		for (String line : connectionStrings) {
			// Only lines whose first character is '#' are skipped. Every other line goes to
			// fromString, including one with spaces before '#'.
			if (!line.startsWith("#")) {
				addresses.add(ServiceAddress.fromString(line));
			}
		}
		
		return addresses;
	}
	
	public ServiceAddress loadAddress(String connectionLine) throws MalformedURLException {
		return ServiceAddress.fromString(connectionLine);
	}
	
	public Collection<AccessPointService> createServiceInstances(Collection<ServiceAddress> accessPointAddresses) throws InitializationException {
		// Ids are given in iteration order starting at 0, so three addresses get 0, 1 and 2.
		int accessPointId = 0;
		Collection<AccessPointService> services = new LinkedList<AccessPointService>();
		
		for (ServiceAddress address : accessPointAddresses) {
			AccessPointService accessPointService = new AccessPointServiceClient(accessPointId, address);
			services.add(accessPointService);
			accessPointId++;
		}
		
		return services;
	}
	
	
	public AccessPointService createServiceInstance(Integer accessPointId, 
			String address, String username, String password) throws MalformedURLException, InitializationException {
		// The parsed address is rebuilt so that the given username and password replace any
		// credentials in the string.
		ServiceAddress serviceAddress = ServiceAddress.fromString(address);
		serviceAddress = new ServiceAddress(serviceAddress.useSSL(),
							serviceAddress.getHost(), serviceAddress.getPort(), username, password);
		return new AccessPointServiceClient(accessPointId, serviceAddress);
	}
}
