package at.draverel.toolkit.text;

import com.google.common.base.Strings;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Simple helper class to parse out domain specifiers.
 */
public class DomainParser {

	/**
	 * Special characters which could be used to inject path segments or encoded dot-dirs.
	 */
	private static final char[] SPECIAL_CHARACTERS = new char[] {'/', '\\', '%'};

	/**
	 * "Grab" the domain name from the request URI.
	 */
	private static final Pattern PARSE_DOMAIN_PATTERN = Pattern.compile(".*/domain/(?<domain>.+?)/.*");

	/**
	 * Match the URI and "grab" the rest of the URI, excluding the domain name part.
	 */
	private static final Pattern TRIM_DOMAIN_PATTERN = Pattern.compile(".*/domain/.+?(?<retain>/.*)");

	/**
	 * The leading greedy ".*" selects the last "/domain/" that is followed by a segment and
	 * another "/". For example, "/api/domain/acme/users" gives "acme", while "/api/domain/acme"
	 * gives null. The domain comes from the raw URI string, so percent-escapes are not decoded.
	 */
	public static String parseDomain(final URI requestUri) {
		Matcher matcher = PARSE_DOMAIN_PATTERN.matcher(requestUri.toString());
		if (matcher.matches()) {
			return matcher.group("domain");
		} else {
			return null;
		}
	}

	/**
	 * For "/api/domain/acme/users" this returns "/users". When there is no match, the URI is
	 * returned unchanged.
	 */
	public static URI trimDomain(final URI requestUri) {
		Matcher matcher = TRIM_DOMAIN_PATTERN.matcher(requestUri.toString());
		if (matcher.matches()) {
			return URI.create(matcher.group("retain"));
		} else {
			return requestUri;
		}
	}

	/**
	 * Rejects null, empty, '/', '\\' and '%'. Blocking '%' also blocks encoded dot segments. Then
	 * rejects blank values and "." or ".." once trimmed, so " .. " is rejected too.
	 */
	public static boolean isDomainIdValid(final String domain) {
		if (Strings.isNullOrEmpty(domain)) {
			return false;
		} else if (StringUtils.containsAny(domain, SPECIAL_CHARACTERS)) {
			return false;
		} else {
			String trimmedDomain = StringUtils.trim(domain);
			if (trimmedDomain.isEmpty() || trimmedDomain.equals(".") || trimmedDomain.equals("..")) {
				return false;
			} else {
				return true;
			}

		}
	}
}
