/*
 * Renders key store contents as XML documents and reads certificate properties back from a posted
 * form. Each output method pulls data from an ESLKeyStore or a certificate map and builds a fresh
 * document through the shared XMLToolkit. The outputs are a certificate summary, a signing request
 * in PEM form, an editable key pair form, the subject properties and a list of trusted
 * certificates. Input comes only through parseCertifcateProperties, which reads form fields from
 * an HTTP entity and wraps every failure in a SerializeException. The trusted certificate listing
 * also has a public overload that fills an element the caller supplies, so the list can sit inside
 * a larger document.
 */
package at.draverel.esl.xml;

import at.draverel.esl.certificate.CertificateProperties;
import at.draverel.esl.certificate.ESLKeyStore;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KeyStoreXMLSerializer implements XMLSerializer<ESLKeyStore> {

    private final XMLToolkit xmlToolkit;

    public KeyStoreXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Assumes the key store's certificate is X.509; any other kind fails the cast with
     * ClassCastException. Each child element holds one certificate field as text. The validity
     * dates come from Date.toString, so they use the JVM's default time zone.
     */
    public Document certificateToXML(ESLKeyStore keyStore) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SecurityException, SignatureException, DOMException, IOException {
        X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificate();

        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("certificate");
        document.appendChild(root);

        Element version = document.createElement("version");
        root.appendChild(version);
        // getVersion reports the X.509 version number, so a v3 certificate gives "3".
        version.setTextContent(Integer.toString(x509Certificate.getVersion()));

        Element serialNumber = document.createElement("serialNumber");
        root.appendChild(serialNumber);
        // The serial number is written as a decimal BigInteger string.
        serialNumber.setTextContent(x509Certificate.getSerialNumber().toString());

        Element subjectDN = document.createElement("subjectDN");
        root.appendChild(subjectDN);
        subjectDN.setTextContent(x509Certificate.getSubjectDN().toString());

        Element issuerDN = document.createElement("issuerDN");
        root.appendChild(issuerDN);
        issuerDN.setTextContent(x509Certificate.getIssuerDN().toString());

        Element notBefore = document.createElement("notBefore");
        root.appendChild(notBefore);
        notBefore.setTextContent(x509Certificate.getNotBefore().toString());

        Element notAfter = document.createElement("notAfter");
        root.appendChild(notAfter);
        notAfter.setTextContent(x509Certificate.getNotAfter().toString());

        return document;
    }

    /**
     * The PEM text from the key store becomes the whole text content of a single root element.
     */
    public Document certificationRequestPEMToXML(ESLKeyStore keyStore) throws InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, KeyStoreException, IOException {
        String pem = keyStore.getCertificationRequestPEM();

        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("certificate-signing-request");
        root.setTextContent(pem);
        document.appendChild(root);
        return document;
    }

    /**
     * Builds a form description rather than HTML. A "root" element holds a header and a
     * "keypair-form". Inside it, a "subform" posts to the keypair page and holds two prefilled
     * textareas, public key first and private key second, followed by a confirm button that
     * carries a confirmation question. The name attributes publicKey and privateKey identify the
     * two fields.
     */
    public Document toKeyPairXMLForm(ESLKeyStore keyStore) throws UnrecoverableKeyException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SecurityException, SignatureException, IOException {
        Document document = xmlToolkit.newDocument();
        String privatePEM = keyStore.getPrivateKeyPEM();
        String publicPEM = keyStore.getPublicKeyPEM();
        Element rootForm = document.createElement("keypair-form");
        Element form = document.createElement("subform");
        Element publicText = document.createElement("textarea");
        Element privateText = document.createElement("textarea");
        Element button = document.createElement("confirm-button");
        Element root = document.createElement("root");
        Element header = document.createElement("header");
        header.setTextContent("Change Keypair");
        publicText.setAttribute("name", "publicKey");
        privateText.setAttribute("name", "privateKey");
        publicText.setAttribute("caption", "Public Key PEM");
        privateText.setAttribute("caption", "Private Key PEM");
        publicText.setAttribute("rows", "10");
        privateText.setAttribute("rows", "28");
        publicText.setAttribute("cols", "70");
        privateText.setAttribute("cols", "70");
        publicText.setTextContent(publicPEM);
        privateText.setTextContent(privatePEM);
        form.setAttribute("action", "/service/config/certificate/keypair.html");
        form.setAttribute("method", "POST");
        form.setAttribute("name", "keys");
        button.setAttribute("caption", "Change Keys");
        button.setAttribute("question", "Do you really want to change the key pair?");

        // The button is appended to the form after the form is already in rootForm, yet it still
        // ends up after both textareas inside the subform. The header comes before the form under
        // root.
        root.appendChild(header);
        form.appendChild(publicText);
        form.appendChild(privateText);
        rootForm.appendChild(form);
        form.appendChild(button);
        root.appendChild(rootForm);
        document.appendChild(root);
        return document;
    }

    /**
     * Writes each certificate subject field, plus the validity in years, as attributes of a single
     * element. parseCertifcateProperties reads the same short names from a form.
     */
    public Document toXML(CertificateProperties properties) {
        Document document = xmlToolkit.newDocument();
        Element propertiesElement = document.createElement("certificate-properties");

        propertiesElement.setAttribute("c", properties.getC());
        propertiesElement.setAttribute("cn", properties.getCn());
        propertiesElement.setAttribute("l", properties.getL());
        propertiesElement.setAttribute("o", properties.getO());
        propertiesElement.setAttribute("ou", properties.getOu());
        propertiesElement.setAttribute("st", properties.getSt());
        propertiesElement.setAttribute("valid", String.valueOf(properties.getValidYears()));

        document.appendChild(propertiesElement);

        return document;
    }

    /**
     * Reads the fields under the same names that toXML writes. The constructor takes them in the
     * order c, cn, o, ou, l, st, so putting the arguments in attribute order would mix up locality
     * and state. A non-numeric "valid" value makes Integer.valueOf throw. That error, like any
     * other failure in the form parser, is caught and rethrown as SerializeException.
     */
    public CertificateProperties parseCertifcateProperties(final HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            String c = formParser.getValue("c");
            String cn = formParser.getValue("cn");
            String o = formParser.getValue("o");
            String ou = formParser.getValue("ou");
            String st = formParser.getValue("st");
            String l = formParser.getValue("l");
            int validYears = Integer.valueOf(formParser.getValue("valid"));

            return new CertificateProperties(c, cn, o, ou, l, st, validYears);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Returns a new document whose root is "trusted-certificates".
     */
    public Document trustedCertificatesToXML(Map<String, X509Certificate> trustedCertificates) {
        Document document = xmlToolkit.newDocument();
        trustedCertificatesToXML(document, trustedCertificates);
        return document;
    }

    /**
     * The root is attached to the document only after it has been filled.
     */
    private void trustedCertificatesToXML(Document document, Map<String, X509Certificate> trustedCertificates) {
        Element root = document.createElement("trusted-certificates");
        trustedCertificatesToXML(document, root, trustedCertificates);
        document.appendChild(root);
    }

    /**
     * Appends one "certificate" element per map entry to the given root, keyed by alias, in the
     * map's iteration order. An empty map adds nothing. Subject and issuer use the X500Principal
     * string form, and the validity dates use Date.toString. The root must come from the same
     * document, or DOM refuses the append with WRONG_DOCUMENT_ERR.
     */
    public void trustedCertificatesToXML(Document document, Element root, Map<String, X509Certificate> trustedCertificates) {
        for (Map.Entry<String, X509Certificate> entry : trustedCertificates.entrySet()) {
            X509Certificate certificate = entry.getValue();
            Element certificateElement = document.createElement("certificate");
            certificateElement.setAttribute("alias", entry.getKey());
            certificateElement.setAttribute("not-before", certificate.getNotBefore().toString());
            certificateElement.setAttribute("not-after", certificate.getNotAfter().toString());

            Element subjectElement = document.createElement("subject");
            subjectElement.setTextContent(certificate.getSubjectX500Principal().toString());
            certificateElement.appendChild(subjectElement);

            Element issuerElement = document.createElement("issuer");
            issuerElement.setTextContent(certificate.getIssuerX500Principal().toString());
            certificateElement.appendChild(issuerElement);
            root.appendChild(certificateElement);
        }
    }
}
