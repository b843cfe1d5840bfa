/*
 * Turns certificates and other objects accepted by Bouncy Castle's PEMWriter into PEM text held in
 * memory, and returns a copy of a certificate's DER bytes. Each call builds its own writer, so an
 * instance keeps no state between calls.
 */
package at.draverel.esl.certificate;

import at.draverel.toolkit.StreamUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.openssl.PEMWriter;

public class CertificateWriter {

    public String writePEM(Object[] objects) throws IOException {
        PEMWriter writer = null;
        try {
            StringWriter stringWriter = new StringWriter();
            writer = new PEMWriter(stringWriter);

            for (int index = 0; index < objects.length; index++) {
                writer.writeObject(objects[index]);
                // A line break goes between neighbouring objects but not after the last: three
                // objects give two newLine calls. An empty array yields an empty string.
                if (index != objects.length - 1) {
                    writer.newLine();
                }
            }
            // PEMWriter buffers its output, so it must be flushed before the StringWriter is read,
            // or the text would be incomplete.
            writer.flush();

            return stringWriter.toString();

        } finally {
            StreamUtils.close(writer);
        }
    }

    public String writePEM(Object object) throws IOException {
        PEMWriter writer = null;
        try {
            StringWriter stringWriter = new StringWriter();
            writer = new PEMWriter(stringWriter);
            writer.writeObject(object);
            writer.flush();
            return stringWriter.toString();

        } finally {
            StreamUtils.close(writer);
        }
    }

    /**
     * Returns a copy of the certificate's encoded (DER) representation.
     */
    public byte[] writeDER(Certificate certificate) throws CertificateEncodingException {
        byte[] encoded = certificate.getEncoded();
        byte[] destination = new byte[encoded.length];
        System.arraycopy(encoded, 0, destination, 0, encoded.length);
        return destination;
    }
}
