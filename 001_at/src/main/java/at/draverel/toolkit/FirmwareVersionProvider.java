package at.draverel.toolkit;

/**
 * Contract for objects that can supply a firmware Version on request.
 */
public interface FirmwareVersionProvider {

    Version getFirmwareVersion();

}
