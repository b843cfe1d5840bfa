/*
 * Pairs a comparison operator with a version so a concrete Version can be tested against it. It
 * also parses and prints the compact form, such as ">=1.0".
 */
package at.draverel.toolkit;

import org.apache.commons.lang.StringUtils;

public class RequiredVersion {

	private final CompareOperator compareOperator;
	private final Version requiredVersion;

	public RequiredVersion(CompareOperator compareOperator, Version requiredVersion) {
		this.compareOperator = compareOperator;
		this.requiredVersion = requiredVersion;
	}

	/**
	 * The required version is the first operand, so ">=1.0" matches 1.2; see
	 * CompareOperator.compare for how the operator reads.
	 */
	public boolean match(Version version) {
		return compareOperator.compare(requiredVersion, version);
	}

	@Override
	public String toString() {
		// Rebuilds the operator-then-version form that fromString parses.
		return String.format("%s%s", compareOperator.getOperator(), requiredVersion.getVersionString());
	}

	/**
	 * Two-character operators are tested before one-character ones, because ">=1.0" also starts
	 * with ">" and would otherwise parse as GREATER_THAN with a leftover "=". A string that starts
	 * with a digit, such as "2.1", defaults to EQUAL. Anything else, null included, throws
	 * IllegalArgumentException.
	 */
	public static RequiredVersion fromString(String attribute) throws IllegalArgumentException, NumberFormatException {
		CompareOperator operator = null;
		if (StringUtils.startsWith(attribute, CompareOperator.GREATER_EQUAL.getOperator())) {
			operator = CompareOperator.GREATER_EQUAL;
		} else if (StringUtils.startsWith(attribute, CompareOperator.LOWER_EQUAL.getOperator())) {
			operator = CompareOperator.LOWER_EQUAL;
		} else if (StringUtils.startsWith(attribute, CompareOperator.NOT_EQUAL.getOperator())) {
			operator = CompareOperator.NOT_EQUAL;
		} else if (StringUtils.startsWith(attribute, CompareOperator.GREATER_THAN.getOperator())) {
			operator = CompareOperator.GREATER_THAN;
		} else if (StringUtils.startsWith(attribute, CompareOperator.LOWER_THAN.getOperator())) {
			operator = CompareOperator.LOWER_THAN;
		} else if (StringUtils.startsWith(attribute, CompareOperator.EQUAL.getOperator())) {
			operator = CompareOperator.EQUAL;
		} else {
			if (StringUtils.isNumeric(StringUtils.left(attribute, 1))) {
				operator = CompareOperator.EQUAL;
			} else {
				throw new IllegalArgumentException(String.format("Wrong required version format: %s", attribute));
			}
		}
		// Removes the operator text, so ">=1.2" leaves "1.2" for Version.fromString. A bare "2.1"
		// contains no "=" and passes through unchanged.
		String versionString = StringUtils.remove(attribute, operator.getOperator());
		Version version = Version.fromString(versionString);
		return new RequiredVersion(operator, version);
	}
}
