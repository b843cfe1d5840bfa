/*
 * Acts as a template base class: subclasses supply a certificate, request PEM, key PEMs and a
 * protocol label through abstract hooks, and the public builders turn them into new DOM documents.
 * It also writes certificate subject properties as XML and parses them back from an HTTP form
 * body. It can list trusted certificates by alias, either into a new document or under an element
 * supplied by the caller. Each builder makes its own document from the one XMLToolkit, so calls
 * share no document state.
 */
package at.draverel.esl.xml;

import at.draverel.esl.certificate.CertificateProperties;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.xml.SerializeException;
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

public abstract class CertificateXMLSerializer {

	/**
	 * One toolkit per instance, used only as the factory for new documents.
	 */
	private final XMLToolkit xmlToolkit;
	
	public CertificateXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}
	
	/**
	 * Hooks read by the builders: the certificate feeds certificateToXML, the request PEM feeds
	 * certificationRequestPEMToXML, the two key PEMs feed toKeyPairXMLForm, and the protocol
	 * becomes the certificate element's attribute.
	 */
	protected abstract X509Certificate getCertificate();
	protected abstract String getCertificationRequestPEM();
	protected abstract String getPrivateKeyPEM();
	protected abstract String getPublicKeyPEM();
	protected abstract String getProtocol();

	/**
	 * The hook is called once, and its result is read directly by six getters, so it must not
	 * return null. The output is a certificate root with protocol, then version, serialNumber,
	 * subjectDN, issuerDN, notBefore and notAfter children, in that order.
	 */
	public Document certificateToXML() 
		throws 
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, 
			SecurityException, SignatureException, DOMException, IOException 
	{		
		final X509Certificate cert = getCertificate();
		final Document document = xmlToolkit.newDocument();
		
		final Element certificate = document.createElement("certificate");
		document.appendChild(certificate);
		certificate.setAttribute("protocol", getProtocol());
		
		final Element version = document.createElement("version");
		certificate.appendChild(version);
		// getVersion is one-based, so an X.509 v3 certificate writes "3".
		version.setTextContent(Integer.toString(cert.getVersion()));
		
		final Element serialNumber = document.createElement("serialNumber");
		certificate.appendChild(serialNumber);
		serialNumber.setTextContent(cert.getSerialNumber().toString());

		final Element subjectDN = document.createElement("subjectDN");
		certificate.appendChild(subjectDN);
		subjectDN.setTextContent(cert.getSubjectDN().toString());
			
		final Element issuerDN = document.createElement("issuerDN");
		certificate.appendChild(issuerDN);
		issuerDN.setTextContent(cert.getIssuerDN().toString());
		
		final Element notBefore = document.createElement("notBefore");
		certificate.appendChild(notBefore);
		// Date.toString writes both validity bounds in the JVM's default time zone.
		notBefore.setTextContent(cert.getNotBefore().toString());

		final Element notAfter = document.createElement("notAfter");
		certificate.appendChild(notAfter);
		notAfter.setTextContent(cert.getNotAfter().toString());

		return document;

	}
	/**
	 * The request PEM becomes the whole text content of a single certificate-signing-request root
	 * element.
	 */
	public Document certificationRequestPEMToXML() 
		throws InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException, 
			NoSuchProviderException, SignatureException, KeyStoreException, IOException 
	{
		final String pem = getCertificationRequestPEM();
		final Document document = xmlToolkit.newDocument();
		final Element csr = document.createElement("certificate-signing-request");
		csr.setTextContent(pem);
		document.appendChild(csr);
		return document;
	}
	/**
	 * The result is a root that holds a header and a keypair-form. The keypair-form wraps one
	 * subform with the public and private textareas, followed by a confirm-button. The url given
	 * becomes the subform's POST action.
	 */
	public Document toKeyPairXMLForm(final String url) 
		throws UnrecoverableKeyException, InvalidKeyException, KeyStoreException, 
			NoSuchAlgorithmException, SecurityException, SignatureException, IOException 
	{
		final Document document = xmlToolkit.newDocument();
		final String privatePEM = getPrivateKeyPEM();
		final String publicPEM = getPublicKeyPEM();

		final Element rootForm = document.createElement("keypair-form");
		final Element form = document.createElement("subform");
		final Element publicText = document.createElement("textarea");
		final Element privateText = document.createElement("textarea");
		final Element button = document.createElement("confirm-button");
		final Element root = document.createElement("root");
		final Element header = document.createElement("header");
		header.setTextContent("Change Keypair");
		
		// These names are the field names under which the two PEM texts are posted back with the
		// form.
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
		
		form.setAttribute("action", url);
		form.setAttribute("method", "POST");
		form.setAttribute("name", "keys");
		
		button.setAttribute("caption", "Change Keys");
		button.setAttribute("question", "Do you really want to change the key pair?");
		
		root.appendChild(header);
				
		form.appendChild(publicText);
		form.appendChild(privateText);
		
		rootForm.appendChild(form);
		// The button is appended after both textareas, so it stays the last child of the subform
		// even though the subform was already attached to rootForm.
		form.appendChild(button);
		root.appendChild(rootForm);
		document.appendChild(root);
		
		return document;
		
	}
	/**
	 * Create an XML {@link Document} containing the properties of {@link CertificateProperties}.
	 * @param properties: {@link CertificateProperties} to be included in the XML {@link Document}.
	 * @return an XML {@link Document} containing the properties of {@link CertificateProperties}.
	 */
	public Document toXML(final CertificateProperties properties) {
		// The validity period is written as a decimal string, for example 5 years gives valid="5".
		// The other attributes copy the properties under their short field names.
		final Document document = xmlToolkit.newDocument();
		final Element propertiesElement = document.createElement("certificate-properties");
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
	 * Parse a client provided HTTP form body to a {@link CertificateProperties} object.
	 * @param body: HTTP message entity.
	 * @return the parsed {@link CertificateProperties}.
	 * @throws SerializeException
	 */
	public CertificateProperties parseCertifcateProperties(HttpEntity body) 
	throws SerializeException 
	{
		// Every failure, such as a non-numeric "valid" value making Integer.valueOf throw
		// NumberFormatException, is wrapped in a SerializeException.
		try {
			final HttpFormParser formParser = new HttpFormParser(body);
			final String c = formParser.getValue("c");
			final String cn = formParser.getValue("cn");
			final String o = formParser.getValue("o");
			final String ou = formParser.getValue("ou");
			final String st = formParser.getValue("st");
			final String l = formParser.getValue("l");
			final int validYears = Integer.valueOf(formParser.getValue("valid"));
			// The strings are passed by position as c, cn, o, ou, l, st. Swapping two of them
			// would still compile.
			return new CertificateProperties(c, cn, o, ou, l, st, validYears);
		} catch (Exception exc) {
			throw new SerializeException(exc);
		}
	}
	/**
	 * Wraps the listing in a new document whose root is a trusted-certificates element.
	 */
	public Document trustedCertificatesToXML(
			final Map<String, X509Certificate> trustedCertificates) 
	{
		final Document document = xmlToolkit.newDocument();
		trustedCertificatesToXML(document, trustedCertificates);
		return document;
	}
	/**
	 * Builds the root, fills it and then attaches it to the document.
	 */
	private void trustedCertificatesToXML(
			final Document document, 
			final Map<String, X509Certificate> trustedCertificates) 
	{
		final Element root = document.createElement("trusted-certificates");
		trustedCertificatesToXML(document, root, trustedCertificates);
		document.appendChild(root);
	}
	/**
	 * The element passed in must belong to the document passed in. One certificate element is
	 * added per map entry, in the map's iteration order. An empty map adds nothing.
	 */
	public void trustedCertificatesToXML(
			final Document document, 
			final Element root, 
			final Map<String, X509Certificate> trustedCertificates) 
	{
		for (final Map.Entry<String, X509Certificate> entry : trustedCertificates.entrySet()) {
			final X509Certificate certificate = entry.getValue();
			final Element certificateElement = document.createElement("certificate");
			// The alias comes from the map key, while the validity dates and the subject and
			// issuer texts come from the certificate itself.
			certificateElement.setAttribute("alias", entry.getKey());
			certificateElement.setAttribute("not-before", certificate.getNotBefore().toString());
			certificateElement.setAttribute("not-after", certificate.getNotAfter().toString());
			final Element subjectElement = document.createElement("subject");
			subjectElement.setTextContent(certificate.getSubjectX500Principal().toString());
			certificateElement.appendChild(subjectElement);
			final Element issuerElement = document.createElement("issuer");
			issuerElement.setTextContent(certificate.getIssuerX500Principal().toString());
			certificateElement.appendChild(issuerElement);
			root.appendChild(certificateElement);
		}
	}

}
