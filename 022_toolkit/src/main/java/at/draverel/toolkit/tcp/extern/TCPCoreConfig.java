/*
 * Immutable set of TCP core settings built through the nested Builder: timeouts, read and write
 * pool sizes, buffer sizes, TLS security mode, flush task delays and TLS key and trust managers.
 * Builder setters each change one field and return the builder for chaining; build copies every
 * field into a new config, and initFrom copies a finished config back into a builder so it can be
 * altered. The static factories are preset builders for common server and access point setups. The
 * constructor only warns about missing TLS managers and rejects no value.
 */
package at.draverel.toolkit.tcp.extern;

import at.draverel.toolkit.log.ESLLogger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public class TCPCoreConfig {
	private static ESLLogger logger = ESLLogger.getLogger(TCPCoreConfig.class);

	/**
	 * 64 KiB; both buffer defaults are four chunks, 262144 bytes.
	 */
	private final static int BUFFER_CHUNK_SIZE = 65536;

	public static class Builder {

		private long connectionTimeout = 10000;
		private long selectionTimeout = 50;

		/**
		 * Any value below 1, including this -1 default, makes the matching autoConfigure method
		 * return true.
		 */
		private int writeThreadPoolSize = -1;
		private int readThreadPoolSize = -1;

		private int inputBufferSize = BUFFER_CHUNK_SIZE * 4;
		private int outputBufferSize = BUFFER_CHUNK_SIZE * 4;
		
		/**
		 * NEUTRAL is neither forced nor disabled, so isTLSForced and isTLSDisabled both return
		 * false for it.
		 */
		private ChannelSecurityMode securityMode = ChannelSecurityMode.NEUTRAL;
		
		/**
		 * Both flush delays stay 0 unless set.
		 */
		private long flushTaskInitialDelayInSeconds;
		private long flushTaskDelayLimitInSeconds;
		
		private KeyManager[] keyManagers;
		private TrustManager[] trustManagers;
		
		private boolean tlsVerifyClientCertificates = false;

		/**
		 * 
		 * @param otherConfig
		 *            A completely different configuration, start from here. This
		 *            may be used when it is necessary to modify a given configuration
		 *            a little bit.
		 */
		public Builder initFrom(TCPCoreConfig otherConfig) {
			// Copies field by field; the manager arrays are shared by reference, not duplicated.
			connectionTimeout = otherConfig.connectionTimeout;
			selectionTimeout = otherConfig.selectionTimeout;
			writeThreadPoolSize = otherConfig.writeThreadPoolSize;
			readThreadPoolSize = otherConfig.readThreadPoolSize;
			inputBufferSize = otherConfig.inputBufferSize;
			outputBufferSize = otherConfig.outputBufferSize;
			securityMode = otherConfig.securityMode;
			flushTaskInitialDelayInSeconds = otherConfig.flushTaskInitialDelayInSeconds;
			flushTaskDelayLimitInSeconds = otherConfig.flushTaskDelayLimitInSeconds;
			keyManagers = otherConfig.keyManagers;
			trustManagers = otherConfig.trustManagers;
			tlsVerifyClientCertificates = otherConfig.tlsVerifyClientCertificates;
			return this;
		}
		
		public Builder setTLSParameters(KeyManager[] keyManagers, TrustManager[] trustManagers) {
			this.keyManagers = keyManagers;
			this.trustManagers = trustManagers;
			return this;
		}

		public Builder connectionTimeout(long connectionTimeout) {
			this.connectionTimeout = connectionTimeout;
			return this;
		}
		
	

		public Builder selectionTimeout(long selectionTimeout) {
			this.selectionTimeout = selectionTimeout;
			return this;
		}

		public Builder writeThreadPoolSize(int writeThreadPoolSize) {
			this.writeThreadPoolSize = writeThreadPoolSize;
			return this;
		}

		public Builder readThreadPoolSize(int readThreadPoolSize) {
			this.readThreadPoolSize = readThreadPoolSize;
			return this;
		}

		public Builder inputBufferSize(int inputBufferSize) {
			this.inputBufferSize = inputBufferSize;
			return this;
		}

		public Builder outputBufferSize(int outputBufferSize) {
			this.outputBufferSize = outputBufferSize;
			return this;
		}

		public Builder flushTaskInitialDelayInSeconds(long flushTaskInitialDelayInSeconds) {
			this.flushTaskInitialDelayInSeconds = flushTaskInitialDelayInSeconds;
			return this;
		}

		public Builder flushTaskDelayLimitInSeconds(long flushTaskDelayLimitInSeconds) {
			this.flushTaskDelayLimitInSeconds = flushTaskDelayLimitInSeconds;
			return this;
		}
		
		/**
		 * forceTLSUse and disableTLS overwrite the same securityMode, so the last call wins.
		 */
		public Builder forceTLSUse() {
			this.securityMode = ChannelSecurityMode.FORCE_TLS;
			return this;
		}

		public Builder disableTLS() {
			this.securityMode = ChannelSecurityMode.DISABLED;
			return this;
		}
		
		/**
		 * Only switches verification on; within the builder only initFrom can turn it off again.
		 */
		public Builder setTlsVerifyClientCertificates() {
			tlsVerifyClientCertificates = true;
			return this;
		}

		public TCPCoreConfig build() {
			return new TCPCoreConfig(this);
		}

	}

	public static TCPCoreConfig createServerDefault() {
		Builder builder = new Builder();

		// Raises the connection timeout from the builder's 10000 to 15000; the buffer sizes set
		// below equal the builder defaults.
		builder.connectionTimeout(15000);
		builder.inputBufferSize(BUFFER_CHUNK_SIZE * 4);
		builder.outputBufferSize(BUFFER_CHUNK_SIZE * 4);

		builder.disableTLS();

		return builder.build();
	}
	
	public static TCPCoreConfig createTLSServerDefault(boolean tlsVerifyClientCertificates, KeyManager[] keyManagers, TrustManager[] trustManagers) {
		// Security mode stays NEUTRAL here, so isTLSForced returns false even though managers are
		// supplied.
		Builder builder = new Builder();

		builder.connectionTimeout(15000);
		builder.inputBufferSize(BUFFER_CHUNK_SIZE * 4);
		builder.outputBufferSize(BUFFER_CHUNK_SIZE * 4);
		
		builder.flushTaskDelayLimitInSeconds(5);
		builder.flushTaskInitialDelayInSeconds(1);
		
		builder.setTLSParameters(keyManagers, trustManagers);
		
		if (tlsVerifyClientCertificates)
			builder.setTlsVerifyClientCertificates();

		return builder.build();
	}
	
	public static TCPCoreConfig createTLSServerSingleCore(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		Builder builder = new Builder();

		builder.connectionTimeout(15000);
		
		// One read and one write thread, so both autoConfigure methods return false for this
		// preset.
		builder.readThreadPoolSize(1);
		builder.writeThreadPoolSize(1);
		
		builder.inputBufferSize(BUFFER_CHUNK_SIZE * 4);
		builder.outputBufferSize(BUFFER_CHUNK_SIZE * 4);
		
		builder.flushTaskDelayLimitInSeconds(5);
		builder.flushTaskInitialDelayInSeconds(1);
		
		// Client certificate verification stays off here, whereas createTLSServerDefault lets the
		// caller turn it on.
		builder.setTLSParameters(keyManagers, trustManagers);
		
		return builder.build();
	}

	public static TCPCoreConfig createAccessPointDefault() {
		Builder builder = new Builder();

		// Unlike the TLS presets, TLS is disabled and the flush delays stay 0; buffer sizes keep
		// the builder defaults.
		builder.connectionTimeout(15000);
		
		builder.readThreadPoolSize(1);
		builder.writeThreadPoolSize(1);

		builder.disableTLS();

		return builder.build();
		
	}

	

	private long connectionTimeout;
	private long selectionTimeout;

	private int writeThreadPoolSize;
	private int readThreadPoolSize;

	private int inputBufferSize;
	private int outputBufferSize;
	
	private ChannelSecurityMode securityMode;
	
	private long flushTaskInitialDelayInSeconds;
	private long flushTaskDelayLimitInSeconds;
	private KeyManager[] keyManagers;
	private TrustManager[] trustManagers;
	private boolean tlsVerifyClientCertificates;
	
	
	
	private TCPCoreConfig(Builder builder) {
		connectionTimeout = builder.connectionTimeout;
		selectionTimeout = builder.selectionTimeout;
		writeThreadPoolSize = builder.writeThreadPoolSize;
		readThreadPoolSize = builder.readThreadPoolSize;
		inputBufferSize = builder.inputBufferSize;
		outputBufferSize = builder.outputBufferSize;
		securityMode = builder.securityMode;
		flushTaskInitialDelayInSeconds = builder.flushTaskInitialDelayInSeconds;
		flushTaskDelayLimitInSeconds = builder.flushTaskDelayLimitInSeconds;
		this.keyManagers = builder.keyManagers;
		this.trustManagers = builder.trustManagers;
		this.tlsVerifyClientCertificates = builder.tlsVerifyClientCertificates;
		
		// NEUTRAL counts here too, so a plain new Builder().build() logs both warnings, since its
		// mode is NEUTRAL and no managers are set.
		if (securityMode != ChannelSecurityMode.DISABLED) {
			if (keyManagers == null) {
				logger.warn("Default Java KeyManagers collection will be used for TLS!");
			}
			if (trustManagers == null) {
				logger.warn("Default Java TrustManagers collection will be used for TLS!");
			}
		}
	}
	
	

	public boolean autoConfigureWriteThreadPoolSize() {
		// For example, the default -1 or an explicit 0 yields true; 1 or more yields false.
		return writeThreadPoolSize < 1;
	}

	public boolean autoConfigureReadThreadPoolSize() {
		return readThreadPoolSize < 1;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public long getSelectionTimeout() {
		return selectionTimeout;
	}

	public int getWriteThreadPoolSize() {
		return writeThreadPoolSize;
	}

	public int getReadThreadPoolSize() {
		return readThreadPoolSize;
	}

	public int getInputBufferSize() {
		return inputBufferSize;
	}

	public int getOutputBufferSize() {
		return outputBufferSize;
	}
	
	public boolean isTLSForced() {
		return securityMode == ChannelSecurityMode.FORCE_TLS;
	}
	
	public boolean isTLSDisabled() {
		return securityMode == ChannelSecurityMode.DISABLED;
	}

	public long getFlushTaskInitialDelayInSeconds() {
		return flushTaskInitialDelayInSeconds;
	}

	public long getFlushTaskDelayLimitInSeconds() {
		return flushTaskDelayLimitInSeconds;
	}
	
	public KeyManager[] getKeyManagers() {
		return keyManagers;
	}
	
	public TrustManager[] getTrustManagers() {
		return trustManagers;
	}
	
	public boolean tlsVerifyClientCertificates() {
		return tlsVerifyClientCertificates;
	}

}
