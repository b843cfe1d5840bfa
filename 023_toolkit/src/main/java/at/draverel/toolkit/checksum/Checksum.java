/*
 * Accumulates a checksum from values passed to calc one at a time.
 */
package at.draverel.toolkit.checksum;

public interface Checksum {

  public int getChecksum();

  public void calc(int data);

}
