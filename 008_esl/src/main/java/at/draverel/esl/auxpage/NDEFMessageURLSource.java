package at.draverel.esl.auxpage;

import at.draverel.toolkit.nfc.NFCUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.validator.routines.UrlValidator;

public class NDEFMessageURLSource implements AuxPageSource {

    private static final UrlValidator VALIDATOR = new UrlValidator(new String[]{"http", "https"});
    private static final byte REVISION = 2;
    private static final int MAX_URL_LENGTH = 160;

    private final String urlString;
    private final byte[] data;

    public NDEFMessageURLSource(String urlString) throws MalformedURLException {
        this.urlString = urlString;
        // The null, empty and length checks come first, so the validator is never given null or an
        // overlong string. Such input raises IllegalArgumentException, while a malformed URL
        // raises MalformedURLException.
        if (urlString == null || urlString.isEmpty() || urlString.length() > MAX_URL_LENGTH) {
            throw new IllegalArgumentException(String.format("Invalid URL (max length: %d): %s", MAX_URL_LENGTH, urlString));
        } else if (!VALIDATOR.isValid(urlString)) {
            throw new MalformedURLException(String.format("%s is not a valid URL", urlString));
        }
        try {
            URI uri = new URI(urlString);
            String scheme = uri.getScheme();
            // The scheme is compared lowercased, so "HTTPS" also counts as secure.
            boolean ssl = scheme != null && scheme.toLowerCase().equals("https");
            // The scheme-specific part starts with "//" before the host, and only the first
            // occurrence is removed. Any later "//" in the path stays.
            String path = uri.getSchemeSpecificPart().replaceFirst("//", "");
            byte[] ndefMessage = NFCUtils.convertToNdefMessage(path, ssl);
            // The buffer is one byte longer than the message to leave index 0 free for the length
            // prefix.
            this.data = new byte[ndefMessage.length + 1];
            System.arraycopy(ndefMessage, 0, this.data, 1, ndefMessage.length);
            // the first byte carries the length of the NDEF message
            this.data[0] = (byte) ndefMessage.length;
        } catch (URISyntaxException exc) {
            throw new MalformedURLException(exc.getMessage());
        }
    }

    public String getURL() {
        return this.urlString;
    }

    @Override
    public byte getRevision() {
        return REVISION;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
