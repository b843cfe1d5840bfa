package at.draverel.esl.persistence.record;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.update.UpdatePackageInformation;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents an {@link AccessPointUpdatePackageRecord}, i.e., crucial data of an AP software update package.
 */
public class AccessPointUpdatePackageRecord extends BaseRecord {

	/** the ID */
	private Long id;
	/** the update package file */
	private File updatePackageFile;
	/** the package information container */
	private UpdatePackageInformation packageInformation;
	/** the checksum of the update package */
	private byte[] checksum;
	/** the size of the update package file */
	private long size;
	/** the webserver port used for sending updates */
	private int webserverListenPort;
	/** whether the webserver for sending updates uses SSL */
	private boolean webserverSsl;

	/**
	 * Returns the available {@link DatasetPermissions} per role, which for this dataset are query permissions for all
	 * roles except <tt>NONE</tt>.
	 * 
	 * @return the dataset permissions
	 */
	public static Map<Role, DatasetPermissions> getDatasetPermissions() {
		// Even SYSTEM gets query permission only, so no role can insert, update or delete these
		// records through the dataset permission checks.
		Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
		datasetPermissions.put(Role.SYSTEM, QueryPermissions.INSTANCE);
		datasetPermissions.put(Role.ADMIN, QueryPermissions.INSTANCE);
		datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
		datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
		datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
		return datasetPermissions;
	}

	/**
	 * Converts the given update package records to their names to be displayed.
	 * 
	 * @param fonts
	 *            the records to convert
	 * @return the sorted string set
	 */
	public static SortedSet<String> toStrings(Collection<AccessPointUpdatePackageRecord> fonts) {
		// Sorted by name, and records with the same file name collapse into one entry. getName
		// never returns null, so the tree set never receives a null.
		return Sets.newTreeSet(Iterables.transform(fonts, new Function<AccessPointUpdatePackageRecord, String>() {
			@Override
			public String apply(AccessPointUpdatePackageRecord updateRecord) {
				return updateRecord.getName();
			}
		}));
	}

	/**
	 * Default constructor.
	 */
	public AccessPointUpdatePackageRecord() {
	}

	/**
	 * Actual constructor.
	 * 
	 * @param id
	 *            the ID of the update package
	 * @param updatePackageFile
	 *            the update package file
	 * @param checksum
	 *            the checksum
	 * @param webserverListenPort
	 *            the webserver port used for sending updates
	 */
	public AccessPointUpdatePackageRecord(long id, UpdatePackageInformation packageInformation, File updatePackageFile,
			byte[] checksum, int webserverListenPort, boolean webserverSsl) {
		// updatePackageFile must be non-null. Its size is read once here, and File.length() gives
		// 0 for a missing file; later changes to the file are not reflected.
		super();
		this.id = id;
		this.packageInformation = packageInformation;
		this.updatePackageFile = updatePackageFile;
		this.checksum = checksum;
		this.webserverListenPort = webserverListenPort;
		this.webserverSsl = webserverSsl;
		this.size = updatePackageFile.length();
	}

	/**
	 * @return the name of the update package file, or an empty string if there is none
	 */
	@Serialize
	@Displayable(name = "Update file", width = 5)
	public String getUpdatePackageFileName() {
		// A record from the no-argument constructor has no file, so it yields "" instead of
		// failing.
		return (updatePackageFile != null ? updatePackageFile.getName() : "");
	}

	/**
	 * @return the ID of this record
	 */
	@Serialize
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the user-friendly identifier of this record
	 */
	@Serialize
	@Displayable(name = "Update file name", width = 5)
	public String getIdentifier() {
		// The identifier is just the file name, so two packages with the same file name share it.
		// equals also compares the checksum.
		return getUpdatePackageFileName();
	}

	/**
	 * @return the name of this record
	 */
	public String getName() {
		return getIdentifier();
	}

	/**
	 * @return the package file
	 */
	public File getUpdatePackageFile() {
		return this.updatePackageFile;
	}

	/**
	 * @return the mode of the target device
	 */
	@Serialize
	public DeviceMode getDeviceMode() {
		// The package information is null in records from the no-argument constructor, so these
		// delegating getters need the full constructor.
		return this.packageInformation.getDeviceMode();
	}

	/**
	 * @return the version of this update package
	 */
	@Serialize
	public Version getUpdateVersion() {
		return this.packageInformation.getVersion();
	}

	/**
	 * @return the version required for devices to install the update
	 */
	@Serialize
	public RequiredVersion getRequiredVersion() {
		return this.packageInformation.getRequiredVersion();
	}

	/**
	 * @return the target access point type
	 */
	@Serialize
	public String getAccessPointType() {
		return this.packageInformation.getTypeIdentifier();
	}

	/**
	 * @return the checksum
	 */
	public byte[] getChecksum() {
		// Returns the stored array itself, and equals reads it. Changing its contents changes
		// which records compare equal.
		return checksum;
	}

	/**
	 * @return the size of the update package file
	 */
	@Serialize
	public long getSize() {
		return size;
	}

	/**
	 * @return the webserver port used for sending updates
	 */
	@Transient
	public int getWebserverListenPort() {
		// Marked transient for persistence, so the port and SSL flag are not stored with the
		// record.
		return webserverListenPort;
	}

	/**
	 * @return whether the webserver for sending updates uses SSL
	 */
	@Transient
	public boolean isWebserverSsl() {
		return webserverSsl;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison, so an instance of a subclass never equals an instance of this
		// class.
		if (obj.getClass() != getClass()) {
			return false;
		}
		AccessPointUpdatePackageRecord otherRecord = (AccessPointUpdatePackageRecord) obj;
		// the identifier is the file name, so the checksum is compared as well
		return new EqualsBuilder().append(getIdentifier(), otherRecord.getIdentifier()).isEquals()
				&& Arrays.equals(getChecksum(), otherRecord.getChecksum());
	}

	/**
	 * Equal records always share the identifier, so hashing only the identifier keeps the hashCode
	 * contract. Same-named files with different checksums only collide in hash buckets.
	 */
	@Override
	public int hashCode() {
		// only the identifier (the file name) is used
		return new HashCodeBuilder(13, 37).append(getIdentifier()).toHashCode();
	}
}
