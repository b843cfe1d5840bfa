/*
 * Adapts an ESLKeyStore to the base serializer. Each public overload first stores the given key
 * store in a field and then calls the matching base builder, whose hooks read that field during
 * the same call. The field is overwritten on every call and shared by all callers of one instance.
 * Every hook turns any exception into null.
 */
package at.draverel.esl.xml;

import at.draverel.esl.certificate.ESLKeyStore;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class KeyStoreXMLSerializer extends CertificateXMLSerializer 
	implements XMLSerializer<ESLKeyStore> 
{

	/**
	 * Null until the first public overload runs. A hook called before that throws
	 * NullPointerException inside its try and so returns null.
	 */
	private ESLKeyStore keyStore;
	
	public KeyStoreXMLSerializer() throws InitializationException {
		super();
	}

	public Document certificateToXML(final ESLKeyStore keyStore) 
		throws 
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, 
			SecurityException, SignatureException, DOMException, IOException 
	{
		this.keyStore = keyStore;
		return super.certificateToXML();
	}
		
	public Document certificationRequestPEMToXML(final ESLKeyStore keyStore) 
		throws InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException, 
			NoSuchProviderException, SignatureException, KeyStoreException, IOException 
	{
		this.keyStore = keyStore;
		return super.certificationRequestPEMToXML();
	}
	public Document toKeyPairXMLForm(final ESLKeyStore keyStore) 
		throws UnrecoverableKeyException, InvalidKeyException, KeyStoreException, 
			NoSuchAlgorithmException, SecurityException, SignatureException, IOException 
	{
		this.keyStore = keyStore;
		// The form posts to this fixed key-pair path.
		return super.toKeyPairXMLForm("/service/config/certificate/keypair.html");
	}
	@Override
	protected X509Certificate getCertificate() {
		try {
			// A failure to read, or a certificate that is not X.509 causing ClassCastException,
			// gives null. certificateToXML then reads that null directly.
			return (X509Certificate) keyStore.getCertificate();
		}
		catch (Exception exc) {
			return null;
		}
	}
	@Override
	protected String getCertificationRequestPEM() {
		try {
			return keyStore.getCertificationRequestPEM();
		} 
		catch (Exception exc) {
			return null;
		}
	}
	@Override
	protected String getPrivateKeyPEM() {
		try {
			return keyStore.getPrivateKeyPEM();
		} 
		catch (Exception exc) {
			return null;
		}
	}
	@Override
	protected String getPublicKeyPEM() {
		try {
			return keyStore.getPublicKeyPEM();
		} 
		catch (Exception exc) {
			return null;
		}
	}
	@Override
	protected String getProtocol() {
		// "SSL" labels key store certificates, as opposed to the access point serializer's "TLS".
		return "SSL";
	}
	
}
