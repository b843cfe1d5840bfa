package at.draverel.toolkit.tcp.extern;

import at.draverel.toolkit.log.ESLLogger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Configuration of a TCP core node. Configuration mainly includes:
 * <ul>
 * <li>TLS options (enabled, disabled, ...)</li>
 * <li>Read/Write Thread-Pool size</li>
 * <li>Input/Output buffer sizes</li>
 * <li>Flush task delays</li>
 * </ul>
 */
public class TCPCoreConfig {

	/** The logger. */
	private static ESLLogger logger = ESLLogger.getLogger(TCPCoreConfig.class);

	/** The Constant BUFFER_CHUNK_SIZE. */
	private static final int BUFFER_CHUNK_SIZE = 65536;

	/**
	 * A builder to build a new TCPCoreConfig for fluent configuration.
	 */
	public static class Builder {

		/** The connection timeout. */
		private long connectionTimeout = 10*1000;

		/** The selection timeout. */
		private long selectionTimeout = 50;

		/** The write thread pool size. */
		private int writeThreadPoolSize = -1;

		/** The read thread pool size. */
		private int readThreadPoolSize = -1;

		/** The input buffer size. */
		private int inputBufferSize = 4*BUFFER_CHUNK_SIZE;

		/** The output buffer size. */
		private int outputBufferSize = 4*BUFFER_CHUNK_SIZE;

		/** The security mode. */
		private ChannelSecurityMode securityMode = ChannelSecurityMode.NEUTRAL;
		
		/** The key managers. */
		private KeyManager[] keyManagers;
		
		/** The trust managers. */
		private TrustManager[] trustManagers;

		/** Determines if the client is required to provide some sort of authentication as well. */
		private boolean clientVerificationRequired = false;

		/** The flush task initial delay in seconds. */
		private long flushTaskInitialDelayInSeconds;
		
		/** The flush task delay limit in seconds. */
		private long flushTaskDelayLimitInSeconds;

		/**
		 * Instantiates a new builder.
		 */
		public Builder() {
			// Do nothing.
		}

		/**
		 * Initialize this builder from another configuration.
		 *
		 * @param otherConfig the other configuration
		 * @return the builder
		 */
		public Builder initFrom(TCPCoreConfig otherConfig) {
			// Copies every field, so a variant of an existing config can be built. The key and
			// trust manager arrays are shared by reference, not cloned.
			this.connectionTimeout = otherConfig.connectionTimeout;
			this.selectionTimeout = otherConfig.selectionTimeout;
			this.writeThreadPoolSize = otherConfig.writeThreadPoolSize;
			this.readThreadPoolSize = otherConfig.readThreadPoolSize;
			this.inputBufferSize = otherConfig.inputBufferSize;
			this.outputBufferSize = otherConfig.outputBufferSize;
			this.securityMode = otherConfig.securityMode;
			this.flushTaskInitialDelayInSeconds = otherConfig.flushTaskInitialDelayInSeconds;
			this.flushTaskDelayLimitInSeconds = otherConfig.flushTaskDelayLimitInSeconds;
			this.keyManagers = otherConfig.keyManagers;
			this.trustManagers = otherConfig.trustManagers;
			this.clientVerificationRequired = otherConfig.clientVerificationRequired;
			return this;
		}

		/**
		 * Sets the TLS parameters.
		 *
		 * @param keyManagers the key managers
		 * @param trustManagers the trust managers
		 * @return the builder
		 */
		public Builder setTLSParameters(KeyManager[] keyManagers, TrustManager[] trustManagers) {
			// This does not change the security mode, which stays NEUTRAL unless forceTLSUse is
			// called. Passing null for either array means the Java defaults, and the constructor
			// logs a warning.
			this.keyManagers = keyManagers;
			this.trustManagers = trustManagers;
			return this;
		}

		/**
		 * Connection timeout.
		 *
		 * @param connectionTimeout the connection timeout
		 * @return the builder
		 */
		public Builder connectionTimeout(long connectionTimeout) {
			// Nothing is validated. Zero or negative values are stored as given.
			this.connectionTimeout = connectionTimeout;
			return this;
		}

		/**
		 * Selection timeout.
		 *
		 * @param selectionTimeout the selection timeout
		 * @return the builder
		 */
		public Builder selectionTimeout(long selectionTimeout) {
			this.selectionTimeout = selectionTimeout;
			return this;
		}

		/**
		 * Write thread pool size.
		 *
		 * @param writeThreadPoolSize the write thread pool size
		 * @return the builder
		 */
		public Builder writeThreadPoolSize(int writeThreadPoolSize) {
			// A value below 1, including the default -1, means automatic sizing (see
			// autoConfigureWriteThreadPoolSize).
			this.writeThreadPoolSize = writeThreadPoolSize;
			return this;
		}

		/**
		 * Read thread pool size.
		 *
		 * @param readThreadPoolSize the read thread pool size
		 * @return the builder
		 */
		public Builder readThreadPoolSize(int readThreadPoolSize) {
			// The same rule applies here: a value below 1 means automatic sizing.
			this.readThreadPoolSize = readThreadPoolSize;
			return this;
		}

		/**
		 * Input buffer size.
		 *
		 * @param inputBufferSize the input buffer size
		 * @return the builder
		 */
		public Builder inputBufferSize(int inputBufferSize) {
			// The default is 4*65536 = 262144 bytes, and the output buffer uses the same default.
			this.inputBufferSize = inputBufferSize;
			return this;
		}

		/**
		 * Output buffer size.
		 *
		 * @param outputBufferSize the output buffer size
		 * @return the builder
		 */
		public Builder outputBufferSize(int outputBufferSize) {
			this.outputBufferSize = outputBufferSize;
			return this;
		}
		
		/**
		 * Flush thread initial delay in seconds.
		 *
		 * @param flushTaskInitialDelayInSeconds the flush task initial delay in seconds
		 * @return the builder
		 */
		public Builder flushTaskInitialDelayInSeconds(long flushTaskInitialDelayInSeconds) {
			// Both flush delays stay 0 unless set. Only the TLS factory methods set them, to 1 and
			// 5.
			this.flushTaskInitialDelayInSeconds = flushTaskInitialDelayInSeconds;
			return this;
		}
		
		/**
		 * Flush thread delay limit in seconds.
		 *
		 * @param flushTaskDelayLimitInSeconds the flush task delay limit in seconds
		 * @return the builder
		 */
		public Builder flushTaskDelayLimitInSeconds(long flushTaskDelayLimitInSeconds) {
			this.flushTaskDelayLimitInSeconds = flushTaskDelayLimitInSeconds;
			return this;
		}

		/**
		 * Force TLS use.
		 *
		 * @return the builder
		 */
		public Builder forceTLSUse() {
			// forceTLSUse and disableTLS overwrite the same field, so the last call wins.
			this.securityMode = ChannelSecurityMode.FORCE_TLS;
			return this;
		}

		/**
		 * Disable TLS usage.
		 *
		 * @return the builder
		 */
		public Builder disableTLS() {
			this.securityMode = ChannelSecurityMode.DISABLED;
			return this;
		}

		/**
		 * Client verification required.
		 *
		 * @return the builder
		 */
		public Builder clientVerificationRequired() {
			// The builder cannot unset this, except by calling initFrom with a config that has it
			// false.
			clientVerificationRequired = true;
			return this;
		}

		/**
		 * Builds the new TCPCoreConfig.
		 *
		 * @return the TCP core config
		 */
		public TCPCoreConfig build() {
			// The builder can be reused. Each build copies its current state into a new config.
			return new TCPCoreConfig(this);
		}
	}

	/**
	 * Basic default for a server which does not want to use TLS.
	 *
	 * @return the TCP core config
	 */
	public static TCPCoreConfig createServerDefault() {
		// The buffer sizes restate the builder defaults. The selection timeout stays 50, the
		// thread pools are automatic, and the flush delays are 0.
		Builder builder = new Builder();
		builder.connectionTimeout(15*1000);
		builder.inputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.outputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.disableTLS();
		return builder.build();
	}

	/**
	 * Basic default for a TLS server with the given key and trust managers (null for the Java defaults).
	 *
	 * @param keyManagers the key managers
	 * @param trustManagers the trust managers
	 * @return the TCP core config
	 */
	public static TCPCoreConfig createTLSServerDefault(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		// The mode stays NEUTRAL, so isTLSForced and isTLSDisabled both return false. Null
		// managers cause the constructor warnings.
		Builder builder = new Builder();
		builder.connectionTimeout(15*1000);
		builder.inputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.outputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.flushTaskDelayLimitInSeconds(5);
		builder.flushTaskInitialDelayInSeconds(1);
		builder.setTLSParameters(keyManagers, trustManagers);
		return builder.build();
	}
	
	/**
	 * Basic default for a TLS server with the given key and trust managers, which also requires client verification.
	 *
	 * @param keyManagers the key managers
	 * @param trustManagers the trust managers
	 * @return the TCP core config
	 */
	public static TCPCoreConfig createTLSServerRequireClientVerification(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		// This is the same as createTLSServerDefault, plus the client verification flag.
		Builder builder = new Builder();
		builder.connectionTimeout(15*1000);
		builder.inputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.outputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.flushTaskDelayLimitInSeconds(5);
		builder.flushTaskInitialDelayInSeconds(1);
		builder.setTLSParameters(keyManagers, trustManagers);
		builder.clientVerificationRequired();
		return builder.build();
	}

	/**
	 * Basic default for a TLS server which uses a single read and a single write thread.
	 *
	 * @param keyManagers the key managers
	 * @param trustManagers the trust managers
	 * @return the TCP core config
	 */
	public static TCPCoreConfig createTLSServerSingleCore(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		// This is the same as createTLSServerDefault, but with exactly one read thread and one
		// write thread, so automatic sizing is off.
		Builder builder = new Builder();
		builder.connectionTimeout(15*1000);
		builder.readThreadPoolSize(1);
		builder.writeThreadPoolSize(1);
		builder.inputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.outputBufferSize(4*BUFFER_CHUNK_SIZE);
		builder.flushTaskDelayLimitInSeconds(5);
		builder.flushTaskInitialDelayInSeconds(1);
		builder.setTLSParameters(keyManagers, trustManagers);
		return builder.build();
	}

	/**
	 * Basic default for an access point. 
	 * @return the TCP core config
	 */
	public static TCPCoreConfig createAccessPointDefault() {
		// The buffers keep the 262144-byte builder defaults and the flush delays stay 0. Since TLS
		// is disabled, no manager warnings are logged.
		Builder builder = new Builder();
		builder.connectionTimeout(15*1000);
		builder.readThreadPoolSize(1);
		builder.writeThreadPoolSize(1);
		builder.disableTLS(); 
		return builder.build();
	}

	/** The connection timeout. */
	private long connectionTimeout;

	/** The selection timeout. */
	private long selectionTimeout;

	/** The write thread pool size. */
	private int writeThreadPoolSize;

	/** The read thread pool size. */
	private int readThreadPoolSize;

	/** The input buffer size. */
	private int inputBufferSize;

	/** The output buffer size. */
	private int outputBufferSize;

	/** The security mode. */
	private ChannelSecurityMode securityMode;
	
	/** The flush task initial delay in seconds. */
	private long flushTaskInitialDelayInSeconds;
	
	/** The flush task delay limit in seconds. */
	private long flushTaskDelayLimitInSeconds;

	/** The key managers; null to use the Java defaults. */
	private KeyManager[] keyManagers;
	
	/** The trust managers; null to use the Java defaults. */
	private TrustManager[] trustManagers;

	/** Determines if the client is required to provide some sort of authentication as well. */
	private boolean clientVerificationRequired;

	/**
	 * Configure the new object.
	 *
	 * @param builder the passed builder
	 */
	private TCPCoreConfig(Builder builder) {
		// No setters follow, so the fields are fixed once built. The manager arrays are still the
		// builder's own references.
		this.connectionTimeout = builder.connectionTimeout;
		this.selectionTimeout = builder.selectionTimeout;
		this.writeThreadPoolSize = builder.writeThreadPoolSize;
		this.readThreadPoolSize = builder.readThreadPoolSize;
		this.inputBufferSize = builder.inputBufferSize;
		this.outputBufferSize = builder.outputBufferSize;
		this.securityMode = builder.securityMode;
		this.flushTaskInitialDelayInSeconds = builder.flushTaskInitialDelayInSeconds;
		this.flushTaskDelayLimitInSeconds = builder.flushTaskDelayLimitInSeconds;
		this.keyManagers = builder.keyManagers;
		this.trustManagers = builder.trustManagers;
		this.clientVerificationRequired = builder.clientVerificationRequired;
		
		// NEUTRAL and FORCE_TLS both warn about null managers, and DISABLED never does. Null is
		// accepted and only logged.
		if (securityMode != ChannelSecurityMode.DISABLED){
			if (keyManagers==null){
				logger.warn("Default Java KeyManagers collection will be used for TLS!");
			}
			
			if (trustManagers==null){
				logger.warn("Default Java TrustManagers collection will be used for TLS!");
			}
		}
	}

	/**
	 * Checks if the write thread pool size is to be determined automatically.
	 *
	 * @return true, if the configured write thread pool size is less than 1
	 */
	public boolean autoConfigureWriteThreadPoolSize() {
		// Zero and negatives both count as automatic. getWriteThreadPoolSize returns the raw
		// value, so callers should check this first.
		return writeThreadPoolSize<1;
	}

	/**
	 * Checks if the read thread pool size is to be determined automatically.
	 *
	 * @return true, if the configured read thread pool size is less than 1
	 */
	public boolean autoConfigureReadThreadPoolSize() {
		// The same rule applies to the read pool. The raw value from getReadThreadPoolSize can be
		// -1 or 0.
		return readThreadPoolSize<1;
	}
	
	/**
	 * Gets the connection timeout.
	 *
	 * @return the connection timeout
	 */
	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * Gets the selection timeout.
	 *
	 * @return the selection timeout
	 */
	public long getSelectionTimeout() {
		return selectionTimeout;
	}

	/**
	 * Gets the write thread pool size.
	 *
	 * @return the write thread pool size
	 */
	public int getWriteThreadPoolSize() {
		return writeThreadPoolSize;
	}

	/**
	 * Gets the read thread pool size.
	 *
	 * @return the read thread pool size
	 */
	public int getReadThreadPoolSize() {
		return readThreadPoolSize;
	}

	/**
	 * Gets the input buffer size.
	 *
	 * @return the input buffer size
	 */
	public int getInputBufferSize() {
		return inputBufferSize;
	}

	/**
	 * Gets the output buffer size.
	 *
	 * @return the output buffer size
	 */
	public int getOutputBufferSize() {
		return outputBufferSize;
	}

	/**
	 * Returns true, if TLS must be established for the connection.
	 * @return true, if TLS must be established for the connection
	 */
	public boolean isTLSForced(){
		// With NEUTRAL, both this method and isTLSDisabled return false.
		return securityMode == ChannelSecurityMode.FORCE_TLS;
	}
	
	/**
	 * Checks if is TLS disabled.
	 *
	 * @return true, if is TLS disabled
	 */
	public boolean isTLSDisabled(){
		return securityMode == ChannelSecurityMode.DISABLED;
	}
	
	/**
	 * Returns the thread initial delay in seconds.
	 *
	 * @return the flush task initial delay in seconds
	 */
	public long getFlushTaskInitialDelayInSeconds() {
		return flushTaskInitialDelayInSeconds;
	}
	
	/**
	 * Returns the thread delay limit in seconds.
	 *
	 * @return the flush task delay limit in seconds
	 */
	public long getFlushTaskDelayLimitInSeconds() {
		return flushTaskDelayLimitInSeconds;
	}
	
	/**
	 * Returns the configured key managers for this config. Might be null to use the Java default key managers.
	 *
	 * @return the key managers
	 */
	public KeyManager[] getKeyManagers() {
		return keyManagers;
	}
	
	/**
	 * Returns the configured trust managers for this config. Might be null to use the Java default trust managers.
	 *
	 * @return the trust managers
	 */
	public TrustManager[] getTrustManagers() {
		return trustManagers;
	}
	
	/**
	 * Checks if is client verification required.
	 *
	 * @return true, if is client verification required
	 */
	public boolean isClientVerificationRequired() {
		return clientVerificationRequired;
	}
	
	

}
