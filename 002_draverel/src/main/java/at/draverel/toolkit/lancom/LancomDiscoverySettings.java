package at.draverel.toolkit.lancom;

/**
 * Immutable discovery parameters. Its defaults differ from LancomDiscoveryClient's own.
 */
public class LancomDiscoverySettings {

	/** The default timeout in milliseconds. */
	public static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 3000;

	/** The default maximum number of timeouts that can occur before the client moves to the next interface. */
	public static final int DEFAULT_MAX_TIMEOUTS = 5;

	/** The default durationInSeconds, operation will be stopped after X seconds. */
	public static final int DEFAULT_DURATION_IN_SECONDS = 5;

	/** The default port. */
	public static final int DEFAULT_PORT = 69;

	public final int timeoutInMilliseconds;
	public final int maxTimeouts;
	public final int durationInSeconds;
	public final int port;
	public final SshCredentials sshCred;

	public LancomDiscoverySettings() {
		// Empty user and password by default; the settings constructor of the client passes them
		// on anyway.
		this(DEFAULT_TIMEOUT_IN_MILLISECONDS, DEFAULT_MAX_TIMEOUTS, DEFAULT_DURATION_IN_SECONDS, DEFAULT_PORT, new SshCredentials("", ""));
	}

	public LancomDiscoverySettings(int durationInSeconds) {
		this(DEFAULT_TIMEOUT_IN_MILLISECONDS, DEFAULT_MAX_TIMEOUTS, durationInSeconds, DEFAULT_PORT, new SshCredentials("", ""));
	}

	/**
	 * Order is timeout, maxTimeouts, duration, port, unlike the client constructor, which starts
	 * with port.
	 */
	public LancomDiscoverySettings(int timeoutInMilliseconds, int maxTimeouts, int durationInSeconds, int port, SshCredentials sshCred) {
		this.timeoutInMilliseconds = timeoutInMilliseconds;
		this.maxTimeouts = maxTimeouts;
		this.durationInSeconds = durationInSeconds;
		this.port = port;
		this.sshCred = sshCred;
	}

	public int getTimeoutInMilliseconds() {
		return timeoutInMilliseconds;
	}

	public int getMaxTimeouts() {
		return maxTimeouts;
	}

	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	public int getPort() {
		return port;
	}

	public SshCredentials getCredentials() {
		return sshCred;
	}

}
