/*
 * Implements AccessPointBackendControl with no real backend behind it. The query methods return
 * fixed results: UNKNOWN for configuration changes, an empty task list and an empty configuration
 * map. Every other operation throws UnsupportedOperationException instead of returning a status,
 * so callers on this platform must expect that unchecked exception.
 */
package at.draverel.esl.accesspoint.usb;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MemoryBackendControl implements AccessPointBackendControl
{

  /**
   * The map is never read, so null or empty input is accepted as well; UNKNOWN comes back
   * regardless, and callers cannot tell success from failure.
   */
  public BackendTaskStatus applyConfigurationChanges( Map<Class<?>, String> configurationChanges )
  {
    return BackendTaskStatus.UNKNOWN;
  }

  public BackendTaskStatus initSystemShutdown()
  {
    // Like the other init and apply methods here, this throws at once rather than reporting a
    // failed status.
    throw new UnsupportedOperationException( "Not available on this platform (initSystemShutdown)" );
  }

  public BackendTaskStatus initSystemReboot()
  {
    throw new UnsupportedOperationException( "Not available on this platform (initSystemReboot)" );
  }

  public BackendTaskStatus initServiceRestart()
  {
    throw new UnsupportedOperationException( "Not available on this platform (initServiceRestart)" );
  }

  public BackendTaskStatus initServiceShutdown()
  {
    throw new UnsupportedOperationException( "Not available on this platform (initServiceRestart)" );
  }

  public BackendTaskStatus initRestoreToFactoryDefaults()
  {
    throw new UnsupportedOperationException( "Not available on this platform (initRestoreToFactoryDefaults)" );
  }

  public BackendTaskStatus initRestoreToFactoryDefaultsAndReboot()
  {
    throw new UnsupportedOperationException( "Not available on this platform (initRestoreToFactoryDefaultsAndReboot)" );
  }

  public BackendTaskStatus initSoftwareUpdateAndReboot( String updatePackageFilename )
  {
    throw new UnsupportedOperationException( "Not available on this platform (initSoftwareUpdateAndReboot)" );
  }

  public BackendTaskStatus initSoftwareUpdate( String updatePackageFilename )
  {
    throw new UnsupportedOperationException( "Not available on this platform (initSoftwareUpdate)" );
  }

  /**
   * SerializeException is declared but never raised here; the unchecked
   * UnsupportedOperationException always is.
   */
  public BackendTaskStatus initConfigurationUpdate( String configurationFilename ) throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initConfigurationUpdate)" );
  }

  public BackendTaskStatus initFirmwareUpdate( String firmwareFilename )
  {
    throw new UnsupportedOperationException( "Not available on this platform (initFirmwareUpdate)" );
  }

  public BackendTaskStatus initImageInitialization()
  {
    throw new UnsupportedOperationException( "Not available on this platform (initImageInitialization)" );
  }

  public BackendTaskStatus initVPNConfigurationAndReboot( String configurationPackageFilename ) throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initVPNConfigurationAndReboot)" );
  }

  public BackendTaskStatus initClearVPNConfigurationAndReboot() throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initClearVPNConfigurationAndReboot)" );
  }

  /**
   * Collections.emptyList is immutable, so callers cannot add to the result; no tasks are ever
   * tracked.
   */
  public List<BackendTaskInfo> getTasks()
  {
    return Collections.emptyList();
  }

  @Override
  public Map<String, String> getConfiguration() throws SerializeException
  {
    // The returned map is immutable and empty, so a lookup of any key gives null.
    return Collections.emptyMap();
  }

    @Override
    public long initSoftwareUpdateAsync(String updatePackageFilename) throws SerializeException
    {
        // Throws rather than returning a task id, so no asynchronous update is ever started.
        throw new UnsupportedOperationException( "Not available on this platform (initSoftwareUpdateAsync)" );
    }

  @Override
  public BackendTaskStatus initCommunicationDaemonRestart() throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initCommunicationDaemonRestart)" );
  }

  @Override
  public BackendTaskStatus initCommunicationDaemonShutdown() throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initCommunicationDaemonShutdown)" );
  }

  @Override
  public BackendTaskStatus initCreateESLEnvironmentFile() throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initCreateESLEnvironmentFile)" );
  }

  @Override
  public BackendTaskStatus applyAllConfigurations() throws SerializeException
  {
    // Unlike applyConfigurationChanges, which returns UNKNOWN, this method throws.
    throw new UnsupportedOperationException( "Not available on this platform (applyAllConfigurations)" );
  }

  @Override
  public BackendTaskStatus initThinAPTLSUpdate( String certificateArchive ) throws SerializeException
  {
    // The archive name is not examined before the exception is thrown.
    throw new UnsupportedOperationException( "Not available on this platform (initThinAPTLSUpdate)" );
  }

  @Override
  public BackendTaskStatus initThinAPTLSReset() throws SerializeException
  {
    throw new UnsupportedOperationException( "Not available on this platform (initThinAPTLSReset)" );
  }

}
