package at.draverel.toolkit.pdf;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.w3c.dom.Document;

/**
 * Writes Documents (e.g.
 * {@link org.w3c.dom.Document}) to Files in PDF format.
 */
public class PDFSerializer
{

    /**
     * The Toolkit.
     */
    private final XMLToolkit xmlToolkit;

    /**
     * The Factory
     */
    private final FopFactory fopFactory;


    /**
     * Creates a new PDF Serializer
     * @throws at.draverel.toolkit.InitializationException
     *             when initialization of underlying APIs failed, causing the create operation to
     *             fail
     */
    public PDFSerializer() throws InitializationException
    {
        this.xmlToolkit = new XMLToolkit();
        this.fopFactory = FopFactory.newInstance();
    }


    /**
     * Transforms a {@link Source} and writes the result to the specified <code>pdfFile</code>
     * @param xsltSource
     *            The source used to transform
     * @param xmlSource
     *            The XML source used to transform
     * @param pdfFile
     *            The <code>pdfFile</code> the result shall be written to
     * @throws SerializeException
     *             when the transformation failed
     * @throws IOException
     *             when serializing the stream to PDF failed
     */
    public void transformAndConvertDOMToPDF(Source xsltSource, Source xmlSource, File pdfFile) throws SerializeException,
                                                                                              IOException
    {
        DOMResult result = new DOMResult();
        xmlToolkit.transform(xsltSource, xmlSource, result);
        convertDOMToPDF((Document)result.getNode(), pdfFile);
    }

    /**
     * Tries to convert the specified {@link org.w3c.dom.Document} to PDF and stores it in the
     * specified file
     * @param xslfoDoc
     *            The {@link Document} to convert
     * @param pdfFile
     *            The PDF as File
     * @throws SerializeException
     *             when the PDF could not be created
     * @throws IOException
     *             when the PDF could not be written to the stream
     */
    public void convertDOMToPDF(Document xslfoDoc, File pdfFile) throws SerializeException,
                                                                                              IOException
    {
        OutputStream out = null;
        try
        {
            FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
            // Setup output stream. Note: Using BufferedOutputStream
            // for performance reasons (helpful with FileOutputStreams).
            out = new FileOutputStream(pdfFile);
            out = new BufferedOutputStream(out);

            // Construct fop with desired output format
            Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);

            // Setup JAXP using identity transformer
            Source src = new DOMSource(xslfoDoc);
            Result res = new SAXResult(fop.getDefaultHandler());

            // Start XSLT transformation and FOP processing
            xmlToolkit.transform(src, res);
        }
        catch (FOPException exc)
        {
            throw new SerializeException(exc);
        }
        finally
        {
            // Clean-up
            StreamUtils.close(out);
        }
    }

}
