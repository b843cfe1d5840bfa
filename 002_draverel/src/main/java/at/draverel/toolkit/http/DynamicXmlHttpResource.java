/*
 * Serves XML documents with an XSL stylesheet attached as an xml-stylesheet processing
 * instruction, so the client can apply the stylesheet. The index is a fixed document built once in
 * the constructor: an empty element named by root, preceded by that instruction, and reserialized
 * on each index request. Resource paths are loaded from the class path. Files ending in .xml are
 * parsed, given the same instruction and reserialized, while other files are streamed unchanged.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DynamicXmlHttpResource implements HttpResource
	{
	static ESLLogger logger = ESLLogger.getLogger(DynamicXmlHttpResource.class);
	
	/**
	 * Inserted as given into the href value of each processing instruction.
	 */
	private final String stylesheet;
	private final XMLToolkit toolkit;
	/**
	 * Built once and only read afterwards; every index response serializes it again.
	 */
	private final Document indexDocument;
	private final String root;

	public DynamicXmlHttpResource(String stylesheet, String root) throws InitializationException
		{
		this.stylesheet = stylesheet;
		this.root = root;
		this.toolkit = new XMLToolkit();
		this.indexDocument = createIndexDocument();
		}
	
	private Document createIndexDocument()
		{
		Document document = toolkit.newDocument();
		Element main = document.createElement(root);
		document.appendChild(main);
		// insertBefore the document element puts the instruction ahead of the root, where an
		// xml-stylesheet instruction has to stand to take effect.
		document.insertBefore(document.createProcessingInstruction("xml-stylesheet", String.format("type=\"text/xsl\" href=\"%s\"", stylesheet)), document.getDocumentElement());
		return document;
		}

	@Override
	public void handleIndexEntity(WebserviceResponse response, String requestPath) throws SerializeException
		{
		InputStreamEntity entity = null;
		try
			{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Source xmlSource = new DOMSource(indexDocument);
			Result outputTarget = new StreamResult(outputStream);
			// A Transformer created without a stylesheet copies the DOM to the byte stream
			// unchanged; a new factory and transformer are created on each call.
			TransformerFactory.newInstance().newTransformer()
			.transform(xmlSource, outputTarget);
			InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
			// A length of -1 marks the content length as unknown.
			entity = new InputStreamEntity(is, -1);
			if( entity != null )
				{
				entity.setContentType(getIndexContentType().getValue());
				response.respondEntity(entity, HttpStatus.SC_OK);
				}
			} 
		catch (TransformerConfigurationException exc)
			{
			// Transformation failures are only logged; no entity or status is set on the response
			// here.
			logger.warn("Could not get entity: %s", exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			}
		catch (TransformerException exc)
			{
			logger.warn("Could not get entity: %s", exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			} 
		catch (TransformerFactoryConfigurationError exc)
			{
			logger.warn("Could not get entity: %s", exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			}
		}

	@Override
	public HttpContentType getIndexContentType()
		{
		return HttpContentType.XML;
		}

	@Override
	public InputStreamEntity getEntityForResourcePath(String localPath) throws IOException
		{
		// Resolved through StaticFileHttpResource's class, so localPath is a class-path location:
		// a leading slash makes it absolute, otherwise it is relative to that class's package. A
		// missing resource yields null.
		InputStream resourceStream = StaticFileHttpResource.class.getResourceAsStream(localPath);
		if (resourceStream != null)
			{
			// The extension test uses the lowercased path, so "index.XML" is handled as XML too.
			if (FilenameUtils.isExtension(localPath.toLowerCase(), "xml"))
				{
				try
					{
					Element root = toolkit.getDocumentRootFromInputStream(resourceStream);
					root.getOwnerDocument().insertBefore(root.getOwnerDocument().createProcessingInstruction("xml-stylesheet", String.format("type=\"text/xsl\" href=\"%s\"", stylesheet)), root);
					
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					Source xmlSource = new DOMSource(root.getOwnerDocument());
					Result outputTarget = new StreamResult(outputStream);
					TransformerFactory.newInstance().newTransformer()
					.transform(xmlSource, outputTarget);
					InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
					InputStreamEntity body = new InputStreamEntity(is, -1);
					// The content type comes from the file name, not from the XML handling.
					body.setContentType(StaticFileHttpRequestHandler.getContentType(localPath).getValue());

					return body;
					}
				catch (SerializeException exc)
					{
					// Parse and transform errors, including the factory configuration Error, are
					// all wrapped in IOException, so callers handle one checked type.
					throw new IOException(exc);
					} 
				catch (TransformerConfigurationException exc)
					{
					throw new IOException(exc);
					} 
				catch (TransformerException exc)
					{
					throw new IOException(exc);
					} 
				catch (TransformerFactoryConfigurationError exc)
					{
					throw new IOException(exc);
					}
				}
			else
				{
				// Non-XML resources are streamed straight from the class-path stream without
				// buffering.
				InputStreamEntity body = new InputStreamEntity(resourceStream, -1);
				body.setContentType(StaticFileHttpRequestHandler.getContentType(localPath).getValue());
	
				return body;
				}
			}
		else
			{
			return null;
			}
		}
	
	}
