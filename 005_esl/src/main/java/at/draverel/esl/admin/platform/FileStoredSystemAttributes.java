/*
 * Keeps the access point's id, revision, serial, password and default password in memory, each
 * backed by its own small file under /etc/esl. The constructor calls reload, which reads every
 * file in a fixed order and falls back to an empty serial or a built-in password where a file is
 * absent. Each setter checks its argument, lifts the file's immutable flag through chattr,
 * rewrites the file, locks it again and only then updates the cached field. Getters, setters and
 * reload share the instance lock. Several interface methods return fixed values or are not
 * supported.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.core.accesspoint.AccessPointModel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.provisioning.ClaimId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileStoredSystemAttributes implements AccessPointSystemAttributes 
{
	static ESLLogger logger = ESLLogger.getLogger(FileStoredSystemAttributes.class);
	
	/**
	 * Each attribute has its own file; setters overwrite the whole file and the loaders read its
	 * whole content back.
	 */
	public static final File ACCESSPOINT_ID_FILE = new File("/etc/esl/id");
	public static final File PASSWORD_FILE = new File("/etc/esl/passwd");
	public static final File DEFAULT_PASSWORD_FILE = new File("/etc/esl/defaultpasswd");
	public static final File SERIAL_FILE = new File("/etc/esl/serial");
	public static final File REVISION_FILE = new File("/etc/esl/revision");
	
	/**
	 * Stays 0 until a readable id file is loaded; 0 is what counts as missing when
	 * failOnMissingAccessPointId is set.
	 */
	private int accessPointId;
	private int revision;
	private String serial;
	private Password password;
	private Password defaultPassword;
	
	/** Fail on missing access point ID if this parameter is set. */
	private final boolean failOnMissingAccessPointId;
	
	/**
	 * A SerializeException from reload is wrapped in InitializationException, while an
	 * InitializationException, such as a missing id with the flag set or an unreadable password
	 * file, propagates unchanged.
	 */
	public FileStoredSystemAttributes(boolean failOnMissingAccessPointId) throws InitializationException
	{
		this.failOnMissingAccessPointId = failOnMissingAccessPointId;
		try
		{
			reload();
		}
		catch (SerializeException exc)
		{
			throw new InitializationException(exc);
		}
	}
	
	@Override
	public synchronized AccessPointType getDeviceType()
	{
		// The type is derived from the numeric id alone, so it follows setId.
		return AccessPointTypeMapping.getType(accessPointId);
	}
	
	/**
	 * A missing file yields an empty serial, but a read error is only logged and keeps the
	 * previous value, which is null before the first successful load.
	 */
	private void loadSerial()
	{
		if (SERIAL_FILE.exists())
		{
			try
			{
				this.serial = FileUtils.read(SERIAL_FILE);
			}
			catch (Exception exc)
			{
				logger.warn("Could not load serial from file.");
				logger.logExceptionIfDebugEnabled(exc);
			}
		}
		else
		{
			// set to empty string
			this.serial = "";
		}
	}
	
	/**
	 * Unlike the serial, an unreadable password file is fatal; the file holds the salted hash
	 * written by setPassword, and without a file a password is built from a fixed plain default.
	 */
	private void loadPassword() throws InitializationException
	{
		if (PASSWORD_FILE.exists())
		{
			try
			{
				this.password = new Password(FileUtils.read(PASSWORD_FILE));
			}
			catch (Exception exc)
			{
				logger.warn("Could not read password file.");
				logger.logExceptionIfDebugEnabled(exc);
				throw new InitializationException(exc, "Could not read password file");
			}
		}
		else
		{
			try
			{
				this.password = Password.createFromPlainPassword("admin");
			}
			catch (Exception exc)
			{
				throw new InitializationException(exc, "Could not create default password");
			}
		}
	}
	
	/**
	 * Same rules as loadPassword, for the default password file; it is public and not synchronized
	 * itself, but reload calls it under the instance lock.
	 */
	@Override
	public void loadDefaultPassword() throws InitializationException
	{
		if (DEFAULT_PASSWORD_FILE.exists())
		{
			try
			{
				this.defaultPassword = new Password(FileUtils.read(DEFAULT_PASSWORD_FILE));
			}
			catch (Exception exc)
			{
				logger.warn("Could not read default password file.");
				logger.logExceptionIfDebugEnabled(exc);
				throw new InitializationException(exc, "Could not read default password file");
			}
		}
		else
		{
			try
			{
				this.defaultPassword = Password.createFromPlainPassword("admin");
			}
			catch (Exception exc)
			{
				throw new InitializationException(exc, "Could not create default password");
			}
		}
	}
	
	/**
	 * A missing file or a read or parse failure leaves accessPointId unchanged, and the check
	 * afterwards throws only if the id is then 0. Example: content 17 gives id 17; no file on
	 * first load leaves 0, which throws when the flag is set.
	 */
	private void loadAccessPointId(final boolean failOnMissingAccessPointId) throws InitializationException
	{
		if (ACCESSPOINT_ID_FILE.exists())
		{
			String accessPointIdString = "";
			try
			{
				accessPointIdString = FileUtils.read(ACCESSPOINT_ID_FILE);
				this.accessPointId = Integer.valueOf(accessPointIdString);	
			}
			catch (Exception exc)
			{
				logger.warn("Could not read access point ID file.");
				logger.logExceptionIfDebugEnabled(exc);
			}
			
		}
		if (failOnMissingAccessPointId)
		{
			if (accessPointId == 0)
			{
				throw new InitializationException("No access point ID specified");
			}
			
		}
	}
	
	/**
	 * A read or parse failure resets revision to 0, while a missing file keeps the previous value.
	 */
	private void loadRevision()
	{
		if (REVISION_FILE.exists())
		{
			String revisionString = "";
			try
			{
				revisionString = FileUtils.read(REVISION_FILE);
				this.revision = Integer.valueOf(revisionString);	
			}
			catch (Exception exc)
			{
				this.revision = 0;
			}
			
		}
	}
	
	@Override
	public synchronized int getId()
	{
		return accessPointId;
	}
	
	@Override
	public synchronized int getRevision()
	{
		return revision;
	}
	   
    @Override
    public synchronized String getSerial()
    {
        return serial;
    }
    
    @Override
    public synchronized Password getDefaultPassword()
    {
    	return defaultPassword;
    }
	
	@Override
	public synchronized Password getPassword()
	{
		return password;
	}
	
	/**
	 * Accepts 0, although a stored 0 counts as missing when reloading with the flag set. The
	 * immutable flag is cleared before writing and set again after close, and the cached id
	 * changes only once the write finished without exception.
	 */
	@Override
    public synchronized void setId(final int accessPointId) throws IOException, IllegalArgumentException
	{
		if (accessPointId < 0)
		{
			throw new IllegalArgumentException();
		}
		File accessPointIdFile = ACCESSPOINT_ID_FILE;
		if (accessPointIdFile.exists())
		{
			setFileImmutable(accessPointIdFile, false);
		}
		Writer outWriter = new OutputStreamWriter(new FileOutputStream(accessPointIdFile));
		try
		{
			outWriter.write(Integer.toString(accessPointId));
		}
		finally
		{
			outWriter.close();
		}
		setFileImmutable(accessPointIdFile, true);
		this.accessPointId = accessPointId;
	}
	
	/**
	 * Same write sequence as setId; null is rejected, an empty serial is written as is.
	 */
	@Override
    public synchronized void setSerial(final String serial) throws IOException, IllegalArgumentException
	{
		if (serial == null)
		{
			throw new IllegalArgumentException();
		}
		File serialFile = SERIAL_FILE;
		if (serialFile.exists())
		{
			setFileImmutable(serialFile, false);
		}
		Writer outWriter = new OutputStreamWriter(new FileOutputStream(serialFile));
		try
		{
			outWriter.write(serial);
		}
		finally
		{
			outWriter.close();
		}
		setFileImmutable(serialFile, true);
		this.serial = serial;
	}
	
	/**
	 * Same write sequence as setId; negative revisions are rejected.
	 */
	@Override
    public synchronized void setRevision(final int revision) throws IOException, IllegalArgumentException
	{
		if (revision < 0)
		{
			throw new IllegalArgumentException();
		}
		File revisionFile = REVISION_FILE;
		if (revisionFile.exists())
		{
			setFileImmutable(revisionFile, false);
		}
		Writer outWriter = new OutputStreamWriter(new FileOutputStream(revisionFile));
		try
		{
			outWriter.write(Integer.toString(revision));
		}
		finally
		{
			outWriter.close();
		}
		setFileImmutable(revisionFile, true);
		this.revision = revision;
	}
	
	/**
	 * Persists the salted hash rather than plain text, which loadPassword later passes to the
	 * Password constructor.
	 */
	@Override
    public synchronized void setPassword(final Password password) throws Exception
	{
		if (password == null)
		{
			throw new IllegalArgumentException();
		}
		File passwordFile = PASSWORD_FILE;
		if (passwordFile.exists())
		{
			setFileImmutable(passwordFile, false);
		}
		Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
		try
		{
			outWriter.write(password.getSaltedHash());
		}
		finally
		{
			outWriter.close();
		}
		setFileImmutable(passwordFile, true);
		this.password = password;
	}
	
    /**
     * Same sequence as setPassword, but for the default password file.
     */
    public synchronized void setDefaultPassword(Password password) throws Exception
    {
        if (password == null)
        {
            throw new IllegalArgumentException();
        }
        File passwordFile = DEFAULT_PASSWORD_FILE;
        if (passwordFile.exists())
        {
            setFileImmutable(passwordFile, false);
        }
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
        try
        {
            outWriter.write(password.getSaltedHash());
        }
        finally
        {
            outWriter.close();
        }
        setFileImmutable(passwordFile, true);
        this.defaultPassword = password;
    }
    
	/**
	 * Runs chattr +i or -i on the file and waits for it to exit, so the caller's next write
	 * happens after the flag change; a failure to start the process is only logged and an
	 * interruption is caught without further action.
	 */
	public static void setFileImmutable(File file, boolean immutable) throws IOException
	{
		String immutableFlag = immutable ? "+" : "-";
		try
        {
            Process process = Runtime.getRuntime().exec("chattr " + immutableFlag + "i " + file.getPath());
            process.waitFor();
        }
        catch (IOException exc)
        {
            logger.warn("Failed to set immutable attribute on file %s", file.getPath());
        }
        catch (InterruptedException exc)
        {
        }
	}

    @Override
    public boolean isForbidJoin()
    {
        return false;
    }

    @Override
    public String getDeviceTypeName()
    {
        return getDeviceType().getDeviceName();
    }

    /**
     * Example: id 42 gives ap-42; id 0 gives a fixed fallback name.
     */
    @Override
    public String getDefaultHostname()
    {
        if (getId() > 0)
        {
            return String.format("ap-%d", getId());
        }
        return "acme-ap";
    }

    @Override
    public DeviceMode getDeviceMode()
    {
        return DeviceMode.ACCESSPOINT;
    }

    /**
     * Does nothing; getDeviceMode stays ACCESSPOINT.
     */
    @Override
    public void setDeviceMode(DeviceMode mode) throws Exception
    {
    }

    /**
     * A throwing step stops the rest, so a missing id with the flag set aborts before revision,
     * serial and passwords are read. Absent id or revision files keep their previous cached
     * values.
     */
    @Override
    public synchronized void reload() throws SerializeException, InitializationException
    {
        loadAccessPointId(failOnMissingAccessPointId);
        loadRevision();
        loadSerial();
        loadPassword();
        loadDefaultPassword();
    }

    @Override
    public void setClaimId(String claimId) throws Exception
    {
    }

    /**
     * Model and claim id are not read from these files, so callers get
     * UnsupportedOperationException.
     */
    @Override
    public AccessPointModel getDeviceModel()
    {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ClaimId getClaimId()
    {
        throw new UnsupportedOperationException("Not supported");
    }
}
