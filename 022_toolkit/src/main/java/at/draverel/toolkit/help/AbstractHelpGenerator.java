/*
 * Builds a help output folder from a source tree. The constructor wipes the destination and copies
 * the source files, skipping entries named .svn. It then loads reference.xsl from that copy as a
 * shared XSLT transformer, writes index.html from a generated document carrying version and build
 * numbers, and transforms general.xml into general.html. Subclasses implement generate() and use
 * writeDocument and transformFile, which both go through that single transformer.
 */
package at.draverel.toolkit.help;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.XMLContentProducer;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class to implement automatic help screen generation.
 */
public abstract class AbstractHelpGenerator {

	public static final String HELP_SRC_DIRECTORY = "data/help/src";
	/**
	 * Relative paths, resolved against the process's working directory.
	 */
	public static final String HELP_DST_DIRECTORY = "../../help/";

	public static final String GENERAL_XML_FILE = "general.xml";
	public static final String INDEX_XML_FILE = "index.xml";

	/**
	 * Compiled from reference.xsl once per generator and shared by every write and transform.
	 */
	private final Transformer transformer;

	protected XMLToolkit xmlToolkit;
	protected String destinationFolder;

	public AbstractHelpGenerator() throws InitializationException {
		this(HELP_DST_DIRECTORY);
	}

	public AbstractHelpGenerator(String destinationFolder) throws InitializationException {
		this.destinationFolder = destinationFolder;
		xmlToolkit = new XMLToolkit();
		// The old destination is removed first so that files dropped from the source tree do not
		// linger.
		if (new File(destinationFolder).exists()) {
			FileUtils.deleteQuietly(new File(destinationFolder));
		}

		try {
			// Must run before the transformer is created, because reference.xsl is read from the
			// copied destination folder, not from the source folder.
			createOutputDirectory(HELP_SRC_DIRECTORY, destinationFolder);

			Source xsltSource = new StreamSource(new File(destinationFolder, "reference.xsl"));
			// Assigned before writeDocument, which reads this field. Any failure in this block is
			// rethrown as InitializationException.
			transformer = createTransformer(xsltSource);

			File indexFile = new File(destinationFolder, "index.html");
			writeDocument(indexFile, createIndexDocument());
			// The source copy is the input because the destination copy of general.xml was deleted
			// during copying.
			transformFile(new File(HELP_SRC_DIRECTORY, "general.xml"), new File(destinationFolder, "general.html"));
		} catch (Exception exc) {
			throw new InitializationException(exc);
		}
	}

	private Document createIndexDocument() throws SerializeException, InitializationException {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("index");
		// Version and build come from Info loaded for this base class, not for the subclass.
		Version version = Info.load(AbstractHelpGenerator.class).getVersion();
		root.setAttribute("version", version.getVersionString());
		root.setAttribute("build", String.valueOf(version.getBuild()));

		document.appendChild(root);
		return document;
	}

	public abstract void generate() throws Exception;

	private Transformer createTransformer(Source xsltSource) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets four-space indentation through the Apache XSLT output key; INDENT alone leaves
			// the amount to the processor.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			return transformer;
		} catch (TransformerConfigurationException exc) {
			throw new RuntimeException(exc);
		}
	}

	private void createOutputDirectory(String helpSrcDirectory, String helpDstDirectory) throws IOException {
		File srcDirectory = new File(helpSrcDirectory);
		File dstDirectory = new File(helpDstDirectory);

		FileUtils.copyDirectory(srcDirectory, dstDirectory, FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(".svn")));
		// The raw XML inputs are removed from the output, so only their generated results remain
		// there.
		FileUtils.deleteQuietly(new File(destinationFolder, "general.xml"));
		FileUtils.deleteQuietly(new File(destinationFolder, "index.xml"));
	}

	protected void writeDocument(File destinationFile, Document document) throws IOException {
		OutputStream outputStream = null;
		try {
			// Creates missing parent directories; transformFile does not, so its target folder
			// must already exist.
			if (!destinationFile.getParentFile().exists()) {
				destinationFile.getParentFile().mkdirs();
			}

			outputStream = new FileOutputStream(destinationFile);
			ContentProducer contentProducer = new XMLContentProducer(document, transformer, null);
			contentProducer.writeTo(outputStream);
		} finally {
			StreamUtils.close(outputStream);
		}
	}

	protected void transformFile(File sourceFile, File targetFile) throws IOException {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(targetFile);
			Source source = new StreamSource(sourceFile);
			Result result = new StreamResult(outputStream);

			// A Transformer must not be used concurrently, so transforms on the shared instance
			// are serialized.
			synchronized (transformer) {
				transformer.transform(source, result);
			}
		} catch (TransformerException exc) {
			// Transformation errors reach callers as IOException.
			throw new IOException(exc);
		} finally {
			StreamUtils.close(outputStream);
		}
	}
}
