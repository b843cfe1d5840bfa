/*
 * Builds the description of the licence upload page from helpers inherited from
 * HTMLFormXMLSerializer and its XML toolkit. The root holds a header, then a licenceStatus element
 * copied from the service status, then a forms element with one multipart POST form. That form
 * holds a single file-upload field that asks for confirmation.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.HTMLFormXMLSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UploadLicenceHTMLFormXMLSerializer extends HTMLFormXMLSerializer {

	public UploadLicenceHTMLFormXMLSerializer() throws InitializationException {
		super();
	}
	
	public Document toXML(final ServiceStatus serviceStatus) {
		
		final Document document = xmlToolkit.newDocument();
		final Element root = document.createElement("root");
		final Element forms = createFormsElement(document);
		// The multipart/form-data encoding is the HTML form encoding that lets a file's contents
		// be sent in the POST body.
		final Element form = createFormElement(document, "/service/licence/upload.html", 
				"POST", "uploadLicence", "Upload Licence", "multipart/form-data");
		
		final Element fileUpload = createFileUploadElement(document, 
				"uploadLicence", "Upload", "Do you really want to upload the licence?");
		
		form.appendChild(fileUpload);
		forms.appendChild(form);
		
		// The children are appended in the order header, licence status, forms, which fixes their
		// order in the document.
		root.appendChild(createHeaderElement(document, "Upload Licence"));
		root.appendChild(createLicenceStatusElement(document, serviceStatus));
		root.appendChild(forms);
		
		document.appendChild(root);
		
		return document;
		
	}
	/**
	 * Copies five service status properties into attributes that have the same names as their
	 * property keys.
	 */
	private Element createLicenceStatusElement(final Document document, final ServiceStatus serviceStatus) {
		final Element licenceStatusElement = document.createElement("licenceStatus");
		licenceStatusElement.setAttribute("licensed-mode", serviceStatus.getPropertyValue("licensed-mode"));
		licenceStatusElement.setAttribute("licensed-customer", serviceStatus.getPropertyValue("licensed-customer"));
		licenceStatusElement.setAttribute("system-serial", serviceStatus.getPropertyValue("system-serial"));
		licenceStatusElement.setAttribute("licensed-access-points", serviceStatus.getPropertyValue("licensed-access-points"));
		licenceStatusElement.setAttribute("licensed-labels", serviceStatus.getPropertyValue("licensed-labels"));
		return licenceStatusElement;
	}

}
