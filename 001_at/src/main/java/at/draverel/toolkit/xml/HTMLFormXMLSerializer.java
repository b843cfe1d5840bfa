/*
 * Turns a header caption and a list of forms, each with file-upload fields, into a DOM document,
 * and can print any DOM document as indented UTF-8 XML. toXML takes a new document from
 * XMLToolkit's builder and assembles it through the protected create methods, which subclasses can
 * override to change element names or attributes. The result is a root element holding header and
 * then forms, with one form element per FormInfo and one file-upload element per FileUploadInfo
 * inside it.
 */
package at.draverel.toolkit.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.helper.FileUploadInfo;
import at.draverel.toolkit.xml.helper.FormInfo;
import at.draverel.toolkit.xml.helper.FormsInfo;
import at.draverel.toolkit.xml.helper.HeaderInfo;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLFormXMLSerializer implements XMLSerializer<Void> {

	/**
	 * Used here only for newDocument; its constructor can fail, which is why this class's
	 * constructor throws InitializationException.
	 */
	protected XMLToolkit xmlToolkit;
	
	public HTMLFormXMLSerializer() throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	/**
	 * Builds one form with one file upload from sample strings and prints the resulting XML to
	 * standard output.
	 */
	public static void main(String[] args) throws InitializationException, IOException, TransformerException {
		HeaderInfo headerInfo = new HeaderInfo("soihnfo");
		
		FileUploadInfo fileUploadInfos = new FileUploadInfo("caption", "name", "question");
		FormInfo formInfo = new FormInfo("action", "caption", "enctype", "method", "name", Lists.newArrayList(fileUploadInfos));
		FormsInfo formsInfo = new FormsInfo(Lists.newArrayList(formInfo));
		HTMLFormXMLSerializer tox = new HTMLFormXMLSerializer();
		printDocument(tox.toXML(headerInfo, formsInfo), System.out);
	}
	
	public static void printDocument(Document doc, OutputStream out) throws IOException, TransformerException {
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    // A namespaced output key; a transformer that does not support it may ignore it and fall
	    // back to its default indentation.
	    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

	    // The writer encodes as UTF-8 to match the ENCODING property declared in the XML header.
	    transformer.transform(new DOMSource(doc), 
	         new StreamResult(new OutputStreamWriter(out, "UTF-8")));
	}
	
	public Document toXML(HeaderInfo headerInfo, FormsInfo formsInfo) {
		Document document = xmlToolkit.newDocument();
		
		Element root = document.createElement("root");
		// The forms element is filled first but appended after the header, so header always comes
		// before forms under root.
		Element formsElement = createFormsElement(document);
		// Child order follows list order; an empty list yields an empty forms or form element.
		for(FormInfo formInfo : formsInfo.getFormInfos()) {
			Element formElement = createFormElement(document, formInfo.getAction(), formInfo.getMethod(), formInfo.getName(), formInfo.getCaption(), formInfo.getEnctype());
			for(FileUploadInfo fileUploadInfo : formInfo.getFileUploadInfos()) {
				Element fileUploadElement = createFileUploadElement(document, fileUploadInfo.getName(), fileUploadInfo.getCaption(), fileUploadInfo.getQuestion());
				formElement.appendChild(fileUploadElement);
			}
			formsElement.appendChild(formElement);
		}
		root.appendChild(createHeaderElement(document, headerInfo.getCaption()));
		root.appendChild(formsElement);
		// Appending root last makes it the document element, and a document accepts only one.
		document.appendChild(root);
		
		return document;
	}
	
	protected Element createHeaderElement(Document document, String caption) {
		Element headerElement = document.createElement("header");
		headerElement.setTextContent(caption);
		return headerElement;
	}
	
	protected Element createFormsElement(Document document) {
		return document.createElement("forms");
	}
	
	protected Element createFormElement(Document document, String action, String method, String name, String caption, String enctype) {
		Element formElement = document.createElement("form");
        formElement.setAttribute("action", action);
        formElement.setAttribute("method", method);
        formElement.setAttribute("name", name);
        formElement.setAttribute("caption", caption);
        formElement.setAttribute("enctype", enctype);
        return formElement;
	}
	
	protected Element createFileUploadElement(Document document, String name, String caption, String question) {
		Element fileUploadElement = document.createElement("file-upload");
		fileUploadElement.setAttribute("name", name);
		fileUploadElement.setAttribute("caption", caption);
		fileUploadElement.setAttribute("question", question);
		return fileUploadElement;
	}
	
}
