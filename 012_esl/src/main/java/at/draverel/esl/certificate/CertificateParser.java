/*
 * Turns a stream of certificate data into certificate objects, trying PEM text first and DER
 * binary second. The stream is reset after each attempt so the next format can read it from the
 * start. This needs a stream that supports mark and reset with its mark at the beginning;
 * otherwise the failed reset is ignored and the next attempt continues from wherever the last one
 * stopped. An empty list means neither format yielded a certificate.
 */
package at.draverel.esl.certificate;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.openssl.PEMReader;

public class CertificateParser {

    static ESLLogger logger = ESLLogger.getLogger(CertificateParser.class);

    public enum CertificateType {PEM, DER}

    public List<Certificate> parseCertificates(InputStream inputStream) {
        for (CertificateType type : CertificateType.values()) {
            try {
                List<Certificate> certificates = parseCertificates(type, inputStream);
                if (certificates.size() != 0) {
                    return certificates;
                }
            } catch (Exception exc) {
                logger.debug("Cannot parse certificate of type %s: %s", type.name(), exc.getMessage());
            } finally {
                try {
                    // This also runs after a successful parse, so the caller gets the stream back
                    // at its mark.
                    inputStream.reset();
                } catch (IOException exc) {
                    // Ignore
                }
            }
        }
        return new ArrayList<Certificate>();
    }

    public List<Certificate> parseCertificates(CertificateType type, InputStream inputStream) throws IOException, CertificateException {
        List<Certificate> certificates = new ArrayList<Certificate>();
        if (type == CertificateType.PEM) {
            parseCertificatesPEM(certificates, inputStream);
        } else if (type == CertificateType.DER) {
            parseCertificatesDER(certificates, inputStream);
        }

        return certificates;
    }

    private void parseCertificatesDER(List<Certificate> certificates, InputStream inputStream) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // Reads exactly one certificate, so the DER path yields a one-element list or throws.
        certificates.add(factory.generateCertificate(inputStream));
    }

    private void parseCertificatesPEM(List<Certificate> certificates, InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FilterInputStream(inputStream) {
            @Override
            public void close() {
                // The caller owns the underlying stream and resets it for the next attempt.
            }
        });
        PEMReader pemReader = null;
        try {
            pemReader = new PEMReader(reader);
            // Reads PEM blocks until the reader has no input ready. Keys and other non-certificate
            // objects are skipped, so a file holding only a key gives an empty list and the DER
            // attempt runs.
            while (pemReader.ready()) {
                Object obj = pemReader.readObject();

                if (obj instanceof Certificate) {
                    certificates.add((Certificate) obj);
                }
            }
        } finally {
            StreamUtils.close(reader);
            StreamUtils.close(pemReader);
        }
    }
}
