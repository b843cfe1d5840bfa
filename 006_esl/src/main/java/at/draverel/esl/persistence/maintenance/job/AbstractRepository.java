/*
 * Holds a firmware maintenance repository: a JSON description of firmwares with match conditions,
 * plus the firmware files beside it. It can be built from a zip archive unpacked into a temp
 * directory, from a directory already holding the JSON file, or from a JSON string. All three
 * paths end in load, which stores the parsed repository and runs the common and then the subclass
 * validation. Matching checks a label's id and firmware version against the type and version
 * conditions of each firmware. Separate evaluators test SVN numbers and checksums against a
 * label's firmware information.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.maintenance.job.json.Condition;
import at.draverel.esl.persistence.maintenance.job.json.Firmware;
import at.draverel.esl.persistence.maintenance.job.json.GenericTypeAdapter;
import at.draverel.esl.persistence.maintenance.job.json.JsonMaintenanceRepository;
import at.draverel.esl.persistence.maintenance.job.json.Range;
import at.draverel.esl.persistence.maintenance.job.json.Version;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.CompareOperator;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.archive.ZipStreamUtils;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractRepository
{
	/**
	 * Used when a version entry has no operator, so a version "1.2" is compared as "=1.2".
	 */
	private static final String DEFAULT_VERSION_COMPARE_OPERATOR = "=";
	/**
	 * Checked against the lower-cased value, so "A1" and "a1" both pass while "a" and "a1b" fail.
	 */
	private static final String TYPE_REGEX = "[0-9a-f]{2}";
	/**
	 * "0X1A2B" lower-cases to "0x1a2b" and passes; "0x12345" has five digits and fails.
	 */
	private static final String CHECKSUM_REGEX = "0x[0-9a-f]{1,4}";
	/**
	 * Checked against the upper-cased value, so "svn1234" passes as "SVN1234".
	 */
	private static final String SVN_REGEX = "SVN\\d+";
	private String repositoryFilename;
	private File tempDirectory;
	protected JsonMaintenanceRepository jsonRepository;
	/**
	 * Directory that getFirmwareFile resolves firmware files against; set by load.
	 */
	private File rootDirectory;
	/**
	 * Set by load: false on the archive and directory paths, and the caller's value on the JSON
	 * string path.
	 */
	protected boolean ignoreMissingFiles;

	/**
	 * The whole zip is read into memory before tempDirectory is touched, so an archive that cannot
	 * be unzipped leaves the previous content in place. Only then is the directory wiped, refilled
	 * and parsed from repositoryFilename.
	 */
	public AbstractRepository(String repositoryFilename, File tempDirectory, File archive) throws IOException,
	                SerializeException
	{
		this.repositoryFilename = repositoryFilename;
		this.tempDirectory = tempDirectory;

		InputStream archiveStream = null;

		try
		{
			archiveStream = new FileInputStream(archive);

			Map<String, ByteArrayInputStream> unzipStream = ZipStreamUtils.unzipStream(archiveStream);

			// delete previous content
			org.apache.commons.io.FileUtils.deleteDirectory(tempDirectory);
			tempDirectory.mkdirs();

			for(Map.Entry<String, ByteArrayInputStream> entry : unzipStream.entrySet())
			{
				OutputStream outputStream = null;
				try
				{
					// Each output stream is closed in its own finally, so one failed write does
					// not keep a file handle open while the exception propagates.
					outputStream = new FileOutputStream(resolveEntryFile(tempDirectory, entry.getKey()));
					IOUtils.copy(entry.getValue(), outputStream);
				}
				finally
				{
					StreamUtils.close(outputStream);
				}
			}
		}
		finally
		{
			StreamUtils.close(archiveStream);
		}

		loadRepository(tempDirectory);
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved before the check. For example,
	 * "a.bin" stays inside and is returned, while "../x" lands outside and raises IOException,
	 * which aborts the whole unpack.
	 */
	private static File resolveEntryFile(File directory, String entryName) throws IOException
	{
		File base = directory.getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath()))
		{
			throw new IOException(String.format("Archive entry %s lies outside of %s", entryName, directory));
		}
		return target;
	}

	/**
	 * Parses repositoryFilename from an existing directory, such as one unpacked earlier, without
	 * deleting or changing its content.
	 */
	public AbstractRepository(String repositoryFilename, File tempDirectory) throws JsonSyntaxException,
	                IOException, SerializeException
	{
		this.repositoryFilename = repositoryFilename;
		this.tempDirectory = tempDirectory;

		loadRepository(tempDirectory);
	}

	/**
	 * Takes the JSON text directly. tempDirectory becomes the root for firmware files, although
	 * nothing is read from it here.
	 */
	public AbstractRepository(String repositoryFilename, File tempDirectory, String repositoryJsonString,
	                boolean ignoreMissingFiles) throws JsonSyntaxException, SerializeException, IOException
	{
		this.repositoryFilename = repositoryFilename;
		this.tempDirectory = tempDirectory;

		load(tempDirectory, loadJsonRepository(repositoryJsonString), ignoreMissingFiles);
	}

	/**
	 * Reads the JSON file as UTF-8 and always loads with ignoreMissingFiles set to false.
	 */
	public void loadRepository(File rootDirectory) throws JsonSyntaxException, IOException, SerializeException
	{
		File jsonFile = new File(rootDirectory, repositoryFilename);
		String repositoryJsonString = FileUtils.readFileToString(jsonFile, "UTF-8");

		JsonMaintenanceRepository repository = loadJsonRepository(repositoryJsonString);

		load(rootDirectory, repository, false);
	}

	private JsonMaintenanceRepository loadJsonRepository(String repositoryJsonString) throws JsonSyntaxException,
	                IOException
	{
		Gson gson =
		                new GsonBuilder()
		                                .registerTypeAdapter(JsonMaintenanceRepository.class,
		                                                new GenericTypeAdapter<JsonMaintenanceRepository>(
		                                                                JsonMaintenanceRepository.class)).create();
		return gson.fromJson(repositoryJsonString, JsonMaintenanceRepository.class);
	}

	/**
	 * The fields are set first because both validations read them. validateDefault runs before
	 * validate, so subclass checks can rely on a non-null repository section.
	 */
	public void load(File rootDirectory, JsonMaintenanceRepository repository, boolean ignoreMissingFiles)
	                throws SerializeException
	{

		this.rootDirectory = rootDirectory;
		this.jsonRepository = repository;
		this.ignoreMissingFiles = ignoreMissingFiles;

		validateDefault();
		validate();
	}

	protected abstract void validate();

	protected void validateDefault()
	{
		// A failed check surfaces from the constructors as IllegalArgumentException.
		Preconditions.checkArgument(jsonRepository != null, "Could not load JSON repository");
		Preconditions.checkArgument(jsonRepository.getRepository() != null, "No valid JSON repository");
	}

	/**
	 * Changes the entries: an empty operator is replaced by "=". Any failure, including a null
	 * entry or an unparsable version string, is rethrown as IllegalArgumentException naming the
	 * version.
	 */
	protected void validateVersions(List< Version> versions)
	{
		Preconditions.checkNotNull(versions);
		for(Iterator< Version> versionItr = versions.iterator(); versionItr.hasNext();)
		{
			Version version = versionItr.next();

			try
			{
				at.draverel.toolkit.Version
								.fromString(version.getVersion());

				if(Strings.isNullOrEmpty(version.getOperator()))
				{
					version.setOperator(DEFAULT_VERSION_COMPARE_OPERATOR);
				}

				CompareOperator op =
								CompareOperator.fromString(version.getOperator());
				Preconditions.checkNotNull(op, "Invalid compare operator");
			}
			catch(Exception e)
			{
				throw new IllegalArgumentException(String.format("Invalid version %s",
								version != null ? version.getVersion() : "null"), e);
			}
		}
	}

	protected void validateSvnNumber(String svn)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(svn), "SVN number is empty");
		Preconditions.checkArgument(svn.toUpperCase().matches(SVN_REGEX), String.format(
						"Invalid SVN number %s", svn));
	}

	protected void validateChecksum(String fwChecksum)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(fwChecksum), "Checksum is empty");
		Preconditions.checkArgument(fwChecksum.toLowerCase().matches(CHECKSUM_REGEX), String.format(
						"Invalid checksum %s", fwChecksum));
	}

	protected void validateType(String type)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(type), "Type is empty");
		Preconditions.checkArgument(type.toLowerCase().matches(TYPE_REGEX), String.format(
						"Invalid type %s", type));
	}

	/**
	 * Removes null and whitespace-only entries in place. Kept entries are not trimmed, so " a "
	 * stays " a ". The list's iterator must support remove.
	 */
	public void validate(List< String> collection)
	{
		Preconditions.checkNotNull(collection);

		for(Iterator< String> iterator = collection.iterator(); iterator.hasNext();)
		{
			String string = iterator.next();
			string = StringUtils.trimToNull(string);
			if(string == null)
			{
				iterator.remove();
			}
		}
	}

	/**
	 * Only the last name segment of the configured path is kept, so "fw/x.bin" resolves to x.bin
	 * directly under rootDirectory.
	 */
	protected File getFirmwareFile(Firmware firmware)
	{
		String file = firmware.getFile();
		return new File(rootDirectory, FilenameUtils.getName(file));
	}

	public boolean isPotentialMatch(LabelInfo labelInfo)
	{
		List< Firmware> potentialMatches = getPotentialMatches(labelInfo);
		return !potentialMatches.isEmpty();
	}

	/**
	 * A firmware is a candidate when both its type and version conditions hold. SVN numbers and
	 * checksums are not checked here.
	 */
	protected List< Firmware> getPotentialMatches(LabelInfo labelInfo)
	{
		List< Firmware> potentialMatches = Lists.newArrayList();

		for(Firmware firmware : this.jsonRepository.getRepository().getFirmwares())
		{
			boolean typeMatch = evaluateType(labelInfo.getLabelIdString(), firmware.getCondition());
			boolean versionMatch = evaluateVersion(labelInfo.getFirmwareVersion(), firmware.getCondition());

			if(typeMatch && versionMatch)
			{
				potentialMatches.add(firmware);
			}
		}

		return potentialMatches;

	}

	/**
	 * An empty SVN list means no restriction; otherwise one entry equal ignoring case is enough.
	 */
	protected boolean evaluateSvnNumber(LabelFirmwareInformation fwInformation, Condition condition)
	{

		List< String> svnNumbers = condition.getSvnNumbers();

		if(!svnNumbers.isEmpty())
		{
			for(String repositorySvnNumber : svnNumbers)
			{
				if(repositorySvnNumber.toUpperCase().equals(fwInformation.getSvnNumberString().toUpperCase()))
				{
					return true;
				}
			}
			return false;
		}

		return true;
	}

	/**
	 * Same rule as for SVN numbers: no checksums listed means a match, otherwise one entry must
	 * equal the label's checksum ignoring case.
	 */
	protected boolean evaluateChecksum(LabelFirmwareInformation fwInformation, Condition condition)
	{

		List< String> checksums = condition.getChecksums();

		if(!checksums.isEmpty())
		{
			for(String repositoryChecksum : checksums)
			{
				if(repositoryChecksum.toUpperCase().equals(fwInformation.getChecksumString().toUpperCase()))
				{
					return true;
				}
			}
			return false;
		}

		return true;
	}

	protected boolean evaluateVersion(LabelFirmwareInformation fwInformation, Condition condition)
	{
		at.draverel.toolkit.Version fwVersion = fwInformation.getLabelInfo().getFirmwareVersion();
		return evaluateVersion(fwVersion, condition);
	}

	/**
	 * Every listed version must hold. Each entry is rebuilt as its operator followed by its
	 * version text. For example, [">=1.0", "<2.0"] accepts 1.5 and rejects 2.1.
	 */
	protected boolean evaluateVersion(at.draverel.toolkit.Version fwVersion,
	                Condition condition)
	{
		List< Version> versions = condition.getVersions();
		boolean evaluatedVersion = true;

		if(!versions.isEmpty())
		{
			for(Version version : versions)
			{
				RequiredVersion requiredVersion =
								RequiredVersion.fromString(String.format("%s%s", version.getOperator(),
												version.getVersion()));

				evaluatedVersion = evaluatedVersion && requiredVersion.match(fwVersion);
			}
			return evaluatedVersion;
		}

		return true;
	}

	/**
	 * Matches by prefix: type "a1" is upper-cased and matches a label id starting with "A1". The
	 * label id itself is not upper-cased.
	 */
	protected boolean evaluateType(String labelId, Condition condition)
	{
		List< String> types = condition.getTypes();

		if(!types.isEmpty())
		{
			for(String type : types)
			{
				if(labelId.startsWith(type.toUpperCase()))
				{
					return true;
				}
			}
			return false;
		}

		return true;
	}

	protected boolean evaluateType(LabelFirmwareInformation fwInformation, Condition condition)
	{
		String labelId = fwInformation.getLabelInfo().getLabelId().getLabelIdString();

		return evaluateType(labelId, condition);
	}

	public JsonMaintenanceRepository getJsonRepository()
	{
		return jsonRepository;
	}

	/**
	 * The extra query is not needed when no candidate lists SVN numbers, even if the label has
	 * candidates.
	 */
	public boolean isSvnNumberNeeded(LabelInfo labelInfo)
	{
		List< Firmware> matches = getPotentialMatches(labelInfo);

		for(Firmware firmware : matches)
		{
			// SVN number is needed if at least one potential match requires it
			List< String> svnNumbers = firmware.getCondition().getSvnNumbers();
			if(svnNumbers != null && !svnNumbers.isEmpty())
			{
				return true;
			}
		}

		return false;
	}

	public boolean isFwChecksumNeeded(LabelInfo labelInfo)
	{
		List< Firmware> matches = getPotentialMatches(labelInfo);

		for(Firmware firmware : matches)
		{
			// checksum is needed if at least one potential match requires it
			List< String> checksums = firmware.getCondition().getChecksums();
			if(checksums != null && !checksums.isEmpty())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * A range without a "to" covers only its "from" id. Returns true on the first range that
	 * contains the label. A range with an id that cannot be parsed throws IllegalArgumentException
	 * when it is reached, so a later range is not checked.
	 */
	protected boolean isInRanges(LabelInfo labelInfo, List< Range> ranges)
	{
		if(ranges == null || ranges.isEmpty())
		{
			// no ranges define at all are equivalent to no range restriction - always true
			return true;
		}

		Preconditions.checkNotNull(ranges);
		for(Iterator< Range> iterator = ranges.iterator(); iterator.hasNext();)
		{
			// validate LabelId range by iterating over list

			Range range = iterator.next();

			try
			{
				at.draverel.toolkit.Range<LabelId> rng =
								new at.draverel.toolkit.Range<LabelId>(LabelId.fromString(range
																.getFrom()), LabelId.fromString(range.getTo() != null ? range.getTo()
												: range.getFrom()));

				// one single range match is enough for now
				if(rng.contains(labelInfo.getLabelId()))
				{
					return true;
				}
			}
			catch(Exception e)
			{
				throw new IllegalArgumentException(String.format("Invalid range %s",
								range != null ? range.getFrom() + " - " + range.getTo() : "null"), e);
			}
		}

		return false;
	}

	@Override
	public String toString()
	{
		// Starts with the description, or UNKNOWN when it is absent, then adds one CRLF-separated
		// line per firmware.
		StringBuilder stringBuilder =
						new StringBuilder(String.format("Firmware repository: %s",
										jsonRepository.getRepository().getDescription() != null ? jsonRepository
														.getRepository().getDescription()
														: "UNKNOWN"));

		List< Firmware> firmwareList = jsonRepository.getRepository().getFirmwares();
		for(Firmware firmware : firmwareList)
		{
			stringBuilder.append("\r\n");
			stringBuilder.append(firmware.toString());
		}

		return stringBuilder.toString();
	}

	public File getTempDirectory()
	{

		return tempDirectory;
	}

}
