/*
 * Holds one license's key, validity flag, description, unlock and expiration times, product
 * version, index, device count and tier as final fields set once by the constructor. Getters
 * return the fields, and the date getters turn the stored longs, read as epoch milliseconds, into
 * Date objects. toString prints every field on its own tab-indented line, and equals compares only
 * the key.
 */
package com.welrilix.esl.license;

import com.google.common.base.Objects;

import java.util.Date;

public class LicenseInfo {

    private final String key;
    private final boolean valid;
    private final String description;
    private final long unlockedDate;
    private final long expirationDate;
    private final String productVersion;
    private final int index;
    private final int deviceCount;
    private final Type type;

    /**
     * Protected, so instances come from this package or subclasses; values are stored exactly as
     * passed, with no checks for null keys or negative counts.
     */
    protected LicenseInfo(String key, boolean valid, String description,
                          long unlockedDate, long expirationDate, String productVersion, int index,
                          int deviceCount, Type type) {
        this.key = key;
        this.valid = valid;
        this.description = description;
        this.unlockedDate = unlockedDate;
        this.expirationDate = expirationDate;
        this.productVersion = productVersion;
        this.index = index;
        this.deviceCount = deviceCount;
        this.type = type;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isValid() {
        return this.valid;
    }

    public String getDescription() {
        return this.description;
    }

    public long getUnlockedDate() {
        return this.unlockedDate;
    }

    public long getExpirationDate() {
        return this.expirationDate;
    }

    /**
     * A new Date is built on each call, so a caller that mutates the result leaves the stored long
     * unchanged.
     */
    public Date getExpirationDateAsDate() {
        return new Date(this.expirationDate);
    }

    public Date getUnlockedDateAsDate() {
        return new Date(this.unlockedDate);
    }

    public String getProductVersion() {
        return this.productVersion;
    }

    public int getIndex() {
        return this.index;
    }

    public int getDeviceCount() {
        return this.deviceCount;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(512);
        builder.append("Key: " + this.key).append("\n");
        builder.append("\tIs Valid: " + this.valid).append("\n");
        builder.append("\tDescription: " + this.description).append("\n");
        // The unlocked time prints as a raw millisecond count, while the expiration line below is
        // formatted through Date.toString.
        builder.append("\tUnlocked Date: " + this.unlockedDate).append("\n");
        builder.append("\tExpiration Date: " + new Date(this.expirationDate).toString()).append("\n");
        builder.append("\tProduct Version: " + this.productVersion).append("\n");
        builder.append("\tIndex: " + this.index).append("\n");
        builder.append("\tDevice Count: " + this.deviceCount).append("\n");
        builder.append("\tType: " + this.type).append("\n");
        return builder.toString();
    }

    public enum Type {
        BASIC, EXT
    }

    /**
     * Two instances with equal keys are equal whatever their other fields, and two null keys also
     * match; any object that is not a LicenseInfo, including null, falls through to Object.equals
     * and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LicenseInfo) {
            LicenseInfo rhs = (LicenseInfo) obj;
            String rhs_key = rhs != null ? rhs.key : null;
            String lhs_key = this.key;
            return Objects.equal(lhs_key, rhs_key);
        }

        return super.equals(obj);
    }

}
