/*
 * Describes the TLS certificate to the shared certificate XML logic and also returns it as PEM
 * text or DER bytes through a certificate writer. The certificate is read from a fixed chain file
 * on every call, so each call parses the file again. Only the certificate and the protocol label
 * carry data here. The request and key PEM hooks return null.
 */
package at.draverel.esl.xml;

import at.draverel.esl.certificate.CertificateWriter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * XML serializer which sends certificate information about TLS 
 * from the device to the client.
 */
public class AccessPointTLSCertificateXMLSerializer extends
		CertificateXMLSerializer implements XMLSerializer<X509Certificate> {
	
	private final CertificateWriter certificateWriter = new CertificateWriter();
	
	public AccessPointTLSCertificateXMLSerializer() throws InitializationException {
		super();
	}

	@Override
	protected X509Certificate getCertificate() {
		try {
			final CertificateFactory certFactory = 
				CertificateFactory.getInstance("X.509");
			// The file is opened again on each call and closed by try-with-resources, so a
			// replaced chain file is picked up without a restart.
			try (final InputStream in = new FileInputStream(new File(
					"/esl/security/thinap/chain.pem"))) {
				// For X.509, generateCertificate parses one certificate from the stream, so only
				// the first certificate of the chain is returned.
				return (X509Certificate) certFactory.generateCertificate(in);
			}
		} catch (CertificateException | IOException e) {
			// A missing or unreadable chain file fails with its cause instead of a null certificate.
			throw new IllegalStateException("Could not read the TLS certificate chain", e);
		}
	}

	@Override
	protected String getCertificationRequestPEM() {
		return null;
	}

	@Override
	protected String getPrivateKeyPEM() {
		return null;
	}

	@Override
	protected String getPublicKeyPEM() {
		return null;
	}

	@Override
	protected String getProtocol() {
		return "TLS";
	}
	/**
	 * An encoding failure gives null. A failure to read the file still throws
	 * IllegalStateException, because getCertificate is called outside this try.
	 */
	public String getCertificatePEM() {
		try {
			return certificateWriter.writePEM(getCertificate());
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * This works like getCertificatePEM but returns binary DER. Only encoding errors are turned
	 * into null.
	 */
	public byte[] getCertificateDER() {
		try {
			return certificateWriter.writeDER(getCertificate());
		} catch (CertificateEncodingException e) {
			return null;
		} 
	}

}
