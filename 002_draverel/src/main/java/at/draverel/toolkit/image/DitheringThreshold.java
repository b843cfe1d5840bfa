/*
 * Three named threshold levels, each holding a fixed integer: 16, 32 or 48.
 */
package at.draverel.toolkit.image;

public enum DitheringThreshold {

  DEFAULT(16), MEDIUM(32), HIGH(48);

  private final int value;

  private DitheringThreshold(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
