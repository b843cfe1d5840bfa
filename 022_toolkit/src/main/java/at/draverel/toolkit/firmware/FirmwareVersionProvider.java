package at.draverel.toolkit.firmware;

import at.draverel.toolkit.Version;

/**
 * Provides firmware information.
 */
public interface FirmwareVersionProvider {

  /**
   * @return the firmware version.
   */
  Version getFirmwareVersion();
}
