/*
 * Builds an HTML help folder. The constructor deletes the destination, copies the help source tree
 * into it without ".svn" entries, and removes the copied general.xml and index.xml. It then
 * compiles the copied reference.xsl into one Transformer, writes index.html from a generated
 * version document, and transforms general.xml into general.html. Subclasses implement generate()
 * and write further pages through writeDocument and transformFile, which both use that shared
 * transformer. Any failure during construction is wrapped in an InitializationException.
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

public abstract class AbstractHelpGenerator
{

    /**
     * Relative paths are resolved against the process working directory.
     */
    public static final String HELP_SRC_DIRECTORY = "data/help/src";
    public static final String HELP_DST_DIRECTORY = "../../help/";
    public static final String GENERAL_XML_FILE = "general.xml";
    public static final String INDEX_XML_FILE = "index.xml";
    /**
     * Compiled once from reference.xsl and shared by writeDocument and transformFile.
     */
    private final Transformer transformer;

    protected XMLToolkit xmlToolkit;
    protected String destinationFolder;

    public AbstractHelpGenerator(String destinationFolder) throws InitializationException
    {
        this.destinationFolder = destinationFolder;
        xmlToolkit = new XMLToolkit();
        // Any existing destination folder is deleted with all its contents before the copy.
        if (new File(destinationFolder).exists())
        {
            FileUtils.deleteQuietly(new File(destinationFolder));
        }
        try
        {
            createOutputDirectory(HELP_SRC_DIRECTORY, destinationFolder);
            // Loads the stylesheet from the copied destination folder, so the copy must come
            // first.
            transformer = createTransformer(new StreamSource(new File(destinationFolder, "reference.xsl")));
            File indexFile = new File(destinationFolder, "index.html");
            // The index document is written through the shared stylesheet transformer to produce
            // index.html.
            writeDocument(indexFile, createIndexDocument());
            // Reads general.xml from the source directory because the copy in the destination was
            // just deleted.
            transformFile(new File(HELP_SRC_DIRECTORY, GENERAL_XML_FILE), new File(destinationFolder, "general.html"));
        } catch (Exception exc)
        {
            throw new InitializationException(exc);
        }
    }

    private Document createIndexDocument() throws SerializeException, InitializationException
    {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("index");

        // The version string and build number of the loaded Info are stored as attributes on the
        // root element.
        Version version = Info.load(AbstractHelpGenerator.class).getVersion();
        root.setAttribute("version", version.getVersionString());
        root.setAttribute("build", String.valueOf(version.getBuild()));

        document.appendChild(root);

        return document;
    }

    public AbstractHelpGenerator() throws InitializationException
    {
        this(HELP_DST_DIRECTORY);
    }

    public abstract void generate() throws Exception;

    private Transformer createTransformer(Source xsltSource)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indentation uses four spaces; this key is understood by the Apache XSLT processor.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            return transformer;
        }
        catch (TransformerConfigurationException exc)
        {
            // Rethrown unchecked; in the constructor, the catch of Exception turns it into an
            // InitializationException.
            throw new RuntimeException(exc);
        }
    }

    private void createOutputDirectory(String helpSrcDirectory, String helpDstDirectory) throws IOException
    {
        File srcDirectory = new File(helpSrcDirectory);
        File dstDirectory = new File(helpDstDirectory);
        // Files and directories named ".svn" are skipped while copying.
        FileUtils.copyDirectory(srcDirectory, dstDirectory, FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(".svn")));
        // Deletes from the destinationFolder field, which the constructor sets to the same path as
        // helpDstDirectory.
        FileUtils.deleteQuietly(new File(destinationFolder, GENERAL_XML_FILE));
        FileUtils.deleteQuietly(new File(destinationFolder, INDEX_XML_FILE));
    }

    protected void writeDocument(File destinationFile, Document document) throws IOException
    {
        OutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(destinationFile);
            ContentProducer contentProducer = new XMLContentProducer(document, transformer, null);
            contentProducer.writeTo(outputStream);
        } finally
        {
            // The stream is closed in the finally block whether the write succeeds or throws.
            StreamUtils.close(outputStream);
        }
    }

    protected void transformFile(File sourceFile, File targetFile) throws IOException
    {
        OutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(targetFile);
            Source source = new StreamSource(sourceFile);
            Result result = new StreamResult(outputStream);

            // Transformations through the shared transformer are serialised here, so concurrent
            // transformFile calls do not overlap.
            synchronized (transformer)
            {
                transformer.transform(source, result);
            }
        } catch (TransformerException exc)
        {
            // Rethrown as IOException so callers handle a single checked exception type.
            throw new IOException(exc);
        } finally
        {
            StreamUtils.close(outputStream);
        }
    }
}
