/*
 * Builds a static HTML reference for JAX-RS resource classes and their data types. It gathers
 * facts from reflection and from javadoc comments into small DOM documents, and runs each one
 * through a single XSL stylesheet. All the work happens inside the constructor in a fixed order:
 * copy static assets, render the hand-written pages, write one page per resource and per type,
 * write both indexes, then write the generated enum and configuration tables. State shared across
 * these steps is the transformer, the javadoc RootDoc and the two class sets. typeClasses decides
 * which return and parameter types are flagged as cross-references. Root-element JAXB types also
 * get an XSD and, when ExampleFactory supplies an instance, XML and JSON example files.
 */
package at.draverel.esl.custom.jersey.doc;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.licencing.FeatureMode;
import at.draverel.esl.type.LabelError;
import at.draverel.esl.type.UpdateError;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.XMLContentProducer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.collect.Lists;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SeeTag;
import com.sun.jersey.api.json.JSONJAXBContext;
import com.sun.jersey.api.json.JSONMarshaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlRootElement;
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
import org.apache.commons.io.FilenameUtils;
import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JerseyDocGenerator {

    /**
     * Static and shared by all instances; used for progress lines and for warnings about types
     * missing from typeClasses or enums without getDescription.
     */
    static ESLLogger logger = ESLLogger.getLogger(JerseyDocGenerator.class);
    private final XMLToolkit xmlToolkit;
    private final String sourceDirectory;
    private final String targetDirectory;
    private final ExampleFactory exampleFactory;
    /**
     * Compiled once from reference.xsl in the source directory. transformFile applies it to the
     * hand-written pages, and writeDocument hands it to XMLContentProducer for the generated DOM
     * documents, so one stylesheet serves all output pages.
     */
    private final Transformer transformer;
    /**
     * Javadoc model of the scanned sources; classNamed lookups against it supply descriptions, see
     * tags, param comments and the Config field list.
     */
    private final RootDoc rootDoc;
    /**
     * Copied into a HashSet, so duplicate classes collapse to one page and the order in which
     * pages and index entries are written is not defined.
     */
    private final Set<Class<?>> resourceClasses;
    /**
     * Besides driving the type pages, membership here sets the ref flag on method return and
     * parameter types, and absence triggers a warning.
     */
    private final Set<Class<?>> typeClasses;

    /**
     * Generation runs entirely in the constructor, so creating an instance writes the whole
     * reference; the steps below depend on each other only through the directories created first.
     */
    public JerseyDocGenerator(String sourceDirectory, String targetDirectory, RootDoc rootDoc, Class<?>[] resourceClasses, Class<?>[] typeClasses) throws Exception {
        xmlToolkit = new XMLToolkit();
        exampleFactory = new ExampleFactory();

        this.sourceDirectory = sourceDirectory;
        this.targetDirectory = targetDirectory;
        // The stylesheet is compiled before any output directory is touched, so a stylesheet that
        // fails to compile aborts the run via the RuntimeException from createTransformer with
        // nothing written.
        this.transformer = createTransformer(new StreamSource(new File(sourceDirectory, "reference.xsl")));

        this.rootDoc = rootDoc;
        this.resourceClasses = new HashSet<Class<?>>(Arrays.asList(resourceClasses));
        this.typeClasses = new HashSet<Class<?>>(Arrays.asList(typeClasses));

        // File.delete removes a directory only when it is empty, so with earlier output present
        // this does nothing, and pages from a previous run are overwritten file by file.
        new File(targetDirectory).delete();
        // Subdirectories must exist before any writer runs, because FileOutputStream and the JAXB
        // file marshaller do not create missing parents; mkdirs also creates targetDirectory
        // itself.
        new File(targetDirectory, "chapters").mkdirs();
        new File(targetDirectory, "generated").mkdirs();
        new File(targetDirectory, "resources").mkdirs();
        new File(targetDirectory, "types").mkdirs();
        new File(targetDirectory, "examples").mkdirs();
        new File(targetDirectory, "xsd").mkdirs();

        // No images directory is created above because commons-io FileUtils.copyFile creates the
        // destination's parent directory itself.
        copyCascadingStylesheetsToTarget();
        copyImagesToTarget();

        transformIndex();
        transformChapters();

        // Type pages are written after resource pages but the order is not needed by the code;
        // both only read rootDoc and the class sets.
        writeResourcesDocuments();
        writeTypesDocuments();

        writeResourcesIndex();
        writeTypesIndex();

        // These six tables go to generated/ and come from enums and the Config javadoc,
        // independent of the resource and type pages.
        writeLabelTypes();
        writeLabelErrors();
        writeUpdateErrors();
        writeChannelTable();
        writeFeatureModesTable();
        writeConfigurationKeys();

    }

    private void copyCascadingStylesheetsToTarget() throws IOException {
        // default.css is copied unchanged and is expected at the top of the target directory
        // beside index.html.
        FileUtils.copyFile(new File(sourceDirectory, "default.css"), new File(targetDirectory, "default.css"));
    }

    private void copyImagesToTarget() throws IOException {
        File imagesSourceDirectory = new File(sourceDirectory, "images");
        File imagesTargetDirectory = new File(targetDirectory, "images");

        // listFiles returns null when the images directory is missing, in which case this loop
        // throws NullPointerException; subdirectories are skipped, so only the top level is
        // copied.
        for (File sourceFile : imagesSourceDirectory.listFiles())
            if (!sourceFile.isDirectory()) {
                FileUtils.copyFile(sourceFile, new File(imagesTargetDirectory, sourceFile.getName()));
            }

    }

    private void transformIndex() throws IOException {
        // index.xml is an XML source rendered by the shared stylesheet, not a generated DOM.
        transformFile(new File(sourceDirectory, "index.xml"), new File(targetDirectory, "index.html"));
    }

    private void transformChapters() throws IOException {
        File chaptersSourceDirectory = new File(sourceDirectory, "chapters");
        File chaptersTargetDirectory = new File(targetDirectory, "chapters");
        // Every entry in chapters is transformed, with no filter on extension or directories; the
        // same null-on-missing-directory rule as for images applies.
        for (File sourceFile : chaptersSourceDirectory.listFiles()) {
            // Only the extension is replaced, e.g. chapters/install.xml becomes
            // chapters/install.html in the target.
            File targetFile = new File(chaptersTargetDirectory, FilenameUtils.getBaseName(sourceFile.getName()) + ".html");
            transformFile(sourceFile, targetFile);
        }
    }

    /**
     * Writes one page per resource class, listing its HTTP-annotated public methods in name order.
     */
    private void writeResourcesDocuments() throws IOException {
        for (Class<?> resourceClass : resourceClasses) {
            Document document = xmlToolkit.newDocument();
            Element root = document.createElement("resource");
            root.setAttribute("resourceClass", resourceClass.getSimpleName());

            Element descriptionElement = document.createElement("description");
            // Assumes rootDoc knows every resource class; unlike writeTypesDocuments there is no
            // null check, so a class absent from the javadoc run throws here.
            ClassDoc classDoc = rootDoc.classNamed(resourceClass.getName());
            descriptionElement.setTextContent(classDoc.commentText());
            root.appendChild(descriptionElement);

            document.appendChild(root);

            // getMethods returns public methods including inherited ones in no defined order, so
            // sorting by name makes the page order stable; overloads with equal names keep their
            // relative order because Collections.sort is stable.
            List<Method> methods = Lists.newArrayList(resourceClass.getMethods());
            Collections.sort(methods, new Comparator<Method>() {

                @Override
                public int compare(Method left, Method right) {
                    return left.getName().compareTo(right.getName());
                }
            });

            for (Method method : methods) {
                // Only methods carrying one of the five HTTP method annotations become entries;
                // other public methods such as those inherited from Object are dropped.
                if (isWebserviceMethod(method)) {
                    Element element = generateDocForMethod(resourceClass, method, document);
                    root.appendChild(element);
                }
            }

            // The page name is the simple class name, so two resource classes with the same simple
            // name in different packages overwrite one page.
            File file = new File(targetDirectory, String.format("resources/%s.html", resourceClass.getSimpleName()));
            writeDocument(document, file);
        }
    }

    /**
     * Writes one page per type and classifies each type into primitive, jaxb, jaxb-simple, enum or
     * basic for the stylesheet.
     */
    private void writeTypesDocuments() throws Exception {
        for (Class<?> type : typeClasses) {
            // classNamed yields null for types without javadoc, such as primitives or library
            // classes, and each use of classDoc below is guarded for that case.
            ClassDoc classDoc = rootDoc.classNamed(type.getName());
            logger.info(classDoc != null ? classDoc.name() : type.getName());

            Document document = xmlToolkit.newDocument();
            Element root = document.createElement("type");
            root.setAttribute("name", type.getSimpleName());
            document.appendChild(root);

            // An empty comment produces no description element rather than an empty one.
            if (classDoc != null && !classDoc.commentText().isEmpty()) {
                Element descriptionElement = document.createElement("description");
                descriptionElement.setTextContent(classDoc.commentText());
                root.appendChild(descriptionElement);
            }

            // The reference element is appended even when there are no see tags, so every type
            // page has one, possibly empty.
            Element referenceElement = document.createElement("reference");
            root.appendChild(referenceElement);
            for (SeeTag seeTag : classDoc != null ? classDoc.seeTags() : new SeeTag[0]) {
                Element linkElement = document.createElement("link");
                referenceElement.appendChild(linkElement);

                // A see tag that resolves to a class becomes a type link by simple name; anything
                // else, such as a URL or plain text, is kept as its raw text.
                if (seeTag.referencedClass() != null) {
                    linkElement.setAttribute("type", seeTag.referencedClass().name());
                } else {
                    linkElement.setTextContent(seeTag.text());
                }
            }

            // Branch order matters: an enum that also carries XmlRootElement is classified as
            // jaxb, not enum, and gets no enum constant list.
            if (type.isPrimitive()) {
                root.setAttribute("type", "primitive");
            } else if (type.getAnnotation(XmlRootElement.class) != null) {
                // A type is marked jaxb-simple when a public fromString(String) method exists,
                // which lets the page present it as convertible from a string.
                boolean convertableFromString = hasMethod(type, "fromString", String.class);
                root.setAttribute("type", convertableFromString ? "jaxb-simple" : "jaxb");
                writeSchemaFile(type);

                // ExampleFactory may return null for types it has no sample for; then no example
                // files are written and the example attribute is false so the stylesheet can omit
                // the links.
                Object jaxbExample = exampleFactory.getExample(type);
                if (jaxbExample != null) {
                    writeExampleFile(jaxbExample);
                    writeJsonExampleFile(jaxbExample);
                }

                root.setAttribute("example", Boolean.toString(jaxbExample != null));
            } else if (type.isEnum()) {
                root.setAttribute("type", "enum");
                writeSchemaFile(type);

                // Each constant is listed by toString, not name, so an enum that overrides
                // toString shows the overridden text.
                for (Object enumValue : type.getEnumConstants()) {
                    Element enumElement = document.createElement("enum");
                    enumElement.setTextContent(enumValue.toString());

                    // getDescription is looked up and invoked reflectively per constant; when it
                    // is missing the warning is logged once per constant and the element has no
                    // description attribute, while other reflection failures propagate out of the
                    // constructor.
                    try {
                        Method method = type.getMethod("getDescription");
                        enumElement.setAttribute("description", (String) method.invoke(enumValue));
                    } catch (NoSuchMethodException ignore) {
                        logger.warn("Missing getDescription on type %s", type);
                    }

                    root.appendChild(enumElement);
                }
            } else {
                // Anything else, such as String or a boxed number, is documented only by name and
                // javadoc.
                root.setAttribute("type", "basic");
            }

            // Like resource pages, type pages are keyed by simple name, so the links built from
            // simple names in other pages resolve here.
            File file = new File(targetDirectory, String.format("types/%s.html", type.getSimpleName()));
            writeDocument(document, file);
        }
    }

    /**
     * Lists resource classes by simple name in HashSet iteration order; the stylesheet is left to
     * sort or link them.
     */
    private void writeResourcesIndex() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("resources");
        document.appendChild(root);

        for (Class<?> resourceClass : resourceClasses) {
            Element element = document.createElement("resourceClass");
            element.setTextContent(resourceClass.getSimpleName());
            root.appendChild(element);
        }

        File file = new File(targetDirectory, "resources/index.html");
        writeDocument(document, file);
    }

    private void writeTypesIndex() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("types");
        document.appendChild(root);

        for (Class<?> type : typeClasses) {
            Element element = document.createElement("type");
            element.setTextContent(type.getSimpleName());
            root.appendChild(element);
        }

        File file = new File(targetDirectory, "types/index.html");
        writeDocument(document, file);
    }

    /**
     * Writes every LabelError constant with its numeric code and description, in declaration
     * order.
     */
    private void writeLabelErrors() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("labelErrors");
        document.appendChild(root);

        for (LabelError labelError : LabelError.values()) {
            Element element = document.createElement("error");
            element.setAttribute("code", Integer.toString(labelError.getCode()));
            element.setTextContent(labelError.getDescription());
            root.appendChild(element);
        }

        File file = new File(targetDirectory, "generated/labelerrors.html");
        writeDocument(document, file);
    }

    /**
     * Same structure as the label error table, over UpdateError.
     */
    private void writeUpdateErrors() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("updateErrors");
        document.appendChild(root);

        for (UpdateError updateError : UpdateError.values()) {
            Element element = document.createElement("error");
            element.setAttribute("code", Integer.toString(updateError.getCode()));
            element.setTextContent(updateError.getDescription());
            root.appendChild(element);
        }

        File file = new File(targetDirectory, "generated/updateerrors.html");
        writeDocument(document, file);
    }

    private void writeLabelTypes() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("labelTypes");
        document.appendChild(root);

        // Hidden label types are left out of the table entirely, including their code mappings.
        for (LabelType labelType : LabelType.values()) {
            if (!labelType.isHidden()) {
                Element element = document.createElement("labelType");
                element.setAttribute("name", labelType.getName());
                element.setAttribute("displayWidth", Integer.toString(labelType.getDisplayWidth()));
                element.setAttribute("displayHeight", Integer.toString(labelType.getDisplayHeight()));
                element.setAttribute("displayDpi", Integer.toString(labelType.getDisplayDpi()));
                element.setAttribute("displayColors", labelType.getDisplayColors().toString());
                element.setAttribute("pages", Integer.toString(labelType.getAvailablePageCount()));

                // Each label type may map to several device codes; they are shown as upper-case
                // hexadecimal without a prefix, e.g. code 171 becomes "AB".
                for (int code : DefaultLabelTypeMapping.getCodesForType(labelType)) {
                    Element mappingElement = document.createElement("mapping");
                    mappingElement.setAttribute("code", Integer.toHexString(code).toUpperCase());
                    element.appendChild(mappingElement);
                }

                root.appendChild(element);
            }
        }

        File file = new File(targetDirectory, "generated/labeltypes.html");
        writeDocument(document, file);
    }

    private void writeChannelTable() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("channels");
        document.appendChild(root);

        for (WirelessChannel channel : WirelessChannel.values()) {
            Element element = document.createElement("channel");
            element.setAttribute("name", channel.getChannelName());
            element.setAttribute("id", Integer.toString(channel.getChannelId()));
            element.setAttribute("physicalChannel", Integer.toString(channel.getPhysicalChannel()));
            // Locale.US fixes the decimal separator to a point and two decimals, e.g. 2405.0
            // becomes "2405.00" even where the default locale would print a comma.
            element.setAttribute("peakFrequency", String.format(Locale.US, "%.2f", channel.getPeakFrequency()));
            element.setAttribute("recommended", Boolean.toString(channel.isRecommended()));
            root.appendChild(element);
        }

        File file = new File(targetDirectory, "generated/channeltable.html");
        writeDocument(document, file);
    }

    /**
     * Writes one row per FeatureMode with its limits and permissions as attributes named after the
     * getters, so the stylesheet reads them by those names.
     */
    private void writeFeatureModesTable() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("featureModes");
        document.appendChild(root);

        for (FeatureMode featureMode : FeatureMode.values()) {
            Element element = document.createElement("featureMode");
            element.setAttribute("name", featureMode.toString());
            element.setAttribute("getMaxIntegrationLevel", Integer.toString(featureMode.getMaxIntegrationLevel()));

            element.setAttribute("getMaxIntegrationLevel", Integer.toString(featureMode.getMaxIntegrationLevel()));
            element.setAttribute("getMaxLabelsAllowed", Integer.toString(featureMode.getMaxLabelsAllowed()));
            element.setAttribute("getMaxArticlesAllowed", Integer.toString(featureMode.getMaxArticlesAllowed()));
            element.setAttribute("isColorsAllowed", Boolean.toString(featureMode.isColorsAllowed()));
            element.setAttribute("isThinAccessPointModeAllowed", Boolean.toString(featureMode.isThinAccessPointModeAllowed()));
            element.setAttribute("isThickAccessPointModeAllowed", Boolean.toString(featureMode.isThickAccessPointModeAllowed()));
            element.setAttribute("isUnrestrictedSyncAllowed", Boolean.toString(featureMode.isUnrestrictedSyncAllowed()));
            element.setAttribute("isRegistrationWithLabelIdAllowed", Boolean.toString(featureMode.isRegistrationWithLabelIdAllowed()));
            element.setAttribute("isAlternateRegistrationCodeRequired", Boolean.toString(featureMode.isAlternateRegistrationCodeRequired()));
            element.setAttribute("isUnencryptedCommunicationAllowed", Boolean.toString(featureMode.isUnencryptedCommunicationAllowed()));
            element.setAttribute("isPluginAllowed", Boolean.toString(featureMode.isPluginsAllowed()));
            element.setAttribute("isRenderingEngineAvailable", Boolean.toString(featureMode.isRenderingEngineAvailable()));
            element.setAttribute("isLabelFromLegacyBlacklistAllowed", Boolean.toString(featureMode.isLabelFromLegacyBlacklistAllowed()));
            element.setAttribute("isAcceptAllLabelsModeAllowed", Boolean.toString(featureMode.isAcceptAllLabelsModeAllowed()));

            // One attribute per access point type, named by appending the constant's toString, so
            // adding a constant adds a column without touching this code.
            for (AccessPointType type : AccessPointType.values()) {
                element.setAttribute("isAccessPointTypeAllowed" + type.toString(), Boolean.toString(featureMode.isAccessPointTypeAllowed(type)));
            }

            // Same scheme for label types; unlike writeLabelTypes, hidden label types are included
            // here.
            for (LabelType type : LabelType.values()) {
                element.setAttribute("isLabelTypeAllowed" + type.toString(), Boolean.toString(featureMode.isLabelTypeAllowed(type)));
            }

            root.appendChild(element);
        }

        File file = new File(targetDirectory, "generated/featuremodes.html");
        writeDocument(document, file);
    }

    /**
     * Builds the configuration key table from the javadoc of Config rather than by reflection, so
     * the documented text comes from each field's comment.
     */
    private void writeConfigurationKeys() throws IOException {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("configurationKeys");
        document.appendChild(root);

        // Requires Config to be part of the javadoc run; a null ClassDoc throws here.
        ClassDoc classDoc = rootDoc.classNamed(Config.class.getName());
        for (FieldDoc field : classDoc.fields()) {
            Element element = document.createElement("configuration");
            element.setAttribute("key", field.name());
            // typeName gives the unqualified type name, e.g. String or int, without package.
            element.setAttribute("type", field.type().typeName());
            element.setTextContent(field.commentText());
            root.appendChild(element);
        }

        File file = new File(targetDirectory, "generated/configuration.html");
        writeDocument(document, file);
    }

    /**
     * Serialises a generated DOM through the shared transformer into an .html file; the stream is
     * closed in finally even when rendering fails.
     */
    private void writeDocument(Document document, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // The third argument is null; the producer gets only the document and the shared
            // transformer.
            ContentProducer contentProducer = new XMLContentProducer(document, transformer, null);
            contentProducer.writeTo(outputStream);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * Renders a hand-written XML source file with the shared stylesheet.
     */
    private void transformFile(File sourceFile, File targetFile) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(targetFile);
            Source source = new StreamSource(sourceFile);
            Result result = new StreamResult(outputStream);
            // A JAXP Transformer is not safe for concurrent use, so access is serialised on the
            // instance itself.
            synchronized (transformer) {
                transformer.transform(source, result);
            }
        } catch (TransformerException exc) {
            // Wrapped so callers deal only with IOException, matching writeDocument.
            throw new IOException(exc);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * Writes the JAXB-generated schema for one type to xsd/SimpleName.xsd.
     */
    private void writeSchemaFile(Class<?> type) throws JAXBException, IOException {
        File file = new File(new File(targetDirectory, "xsd"), type.getSimpleName() + ".xsd");

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            JAXBContext jaxbContext = JAXBContext.newInstance(type);
            final StreamResult streamResult = new StreamResult(outputStream);
            // generateSchema asks the resolver once per namespace; each call gets the same
            // StreamResult, so all generated schema output goes into this one file.
            SchemaOutputResolver sor = new SchemaOutputResolver() {

                @Override
                public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                    // Setting the system id tells JAXB where the schema lives, which it needs to
                    // write references between schema documents.
                    streamResult.setSystemId(file);
                    return streamResult;
                }
            };
            jaxbContext.generateSchema(sor);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * Marshals the example instance as indented XML to examples/SimpleName.xml; marshal(Object,
     * File) opens and closes the file itself.
     */
    private void writeExampleFile(Object jaxbExample) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(jaxbExample.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(jaxbExample, new File(new File(targetDirectory, "examples"), jaxbExample.getClass().getSimpleName() + ".xml"));
    }

    private void writeJsonExampleFile(Object jaxbExample) throws JAXBException, IOException {
        // Jersey's JSONJAXBContext maps the same JAXB annotations to JSON using its default
        // notation, so the JSON example mirrors the XML one.
        JSONJAXBContext jaxbContext = new JSONJAXBContext(jaxbExample.getClass());
        JSONMarshaller marshaller = jaxbContext.createJSONMarshaller();
        Writer writer = null;
        try {
            // The writer uses the platform default encoding, and is closed in finally whether or
            // not marshalling succeeds.
            writer = new FileWriter(new File(new File(targetDirectory, "examples"), jaxbExample.getClass().getSimpleName() + ".json"));
            marshaller.marshallToJSON(jaxbExample, writer);
        } finally {
            StreamUtils.close(writer);
        }
    }

    /**
     * A method counts as a web service endpoint only with GET, POST, PUT, DELETE or HEAD; it must
     * stay in step with getRequestMethod, which assumes one of these is present.
     */
    private boolean isWebserviceMethod(Method method) {
        return method.isAnnotationPresent(GET.class)
                || method.isAnnotationPresent(POST.class)
                || method.isAnnotationPresent(PUT.class)
                || method.isAnnotationPresent(DELETE.class)
                || method.isAnnotationPresent(HEAD.class);
    }

    /**
     * Builds the method element: HTTP verb, URL, response, see links, description and one element
     * per parameter.
     */
    private Element generateDocForMethod(Class<?> resourceClass, Method method, Document document) {
        Element element = document.createElement("method");
        // ref tells the stylesheet to link the return type to its type page; unknown non-basic
        // return types are still listed but produce a warning.
        boolean typeReference = typeClasses.contains(method.getReturnType());
        if (!typeReference && !isPrimitivOrBasicType(method.getReturnType())) {
            logger.warn("Missing type %s referenced by %s.%s", method.getReturnType().getSimpleName(), method.getDeclaringClass().getSimpleName(), method.getName());
        }

        String response = method.getReturnType().getSimpleName();
        // When Produces is present the response shows only its first media type, e.g.
        // {"application/xml","application/json"} gives "Content-type: application/xml".
        if (method.getAnnotation(Produces.class) != null) {
            response = "Content-type: " + method.getAnnotation(Produces.class).value()[0];
        }

        element.setAttribute("name", method.getName());
        element.setAttribute("method", getRequestMethod(method));
        element.setAttribute("url", getUrl(resourceClass, method));
        element.setAttribute("response", response);
        element.setAttribute("ref", Boolean.toString(typeReference));

        // Assumes a MethodDoc exists for the declaring class and method; seeTags on a null result
        // throws.
        MethodDoc methodDoc = getMethodDoc(method);

        Element referenceElement = document.createElement("reference");
        element.appendChild(referenceElement);
        for (SeeTag seeTag : methodDoc.seeTags()) {
            Element linkElement = document.createElement("link");
            referenceElement.appendChild(linkElement);

            if (seeTag.referencedClass() != null) {
                linkElement.setAttribute("type", seeTag.referencedClass().name());
            } else {
                linkElement.setTextContent(seeTag.text());
            }
        }

        // Methods without javadoc text get no description element rather than an empty one.
        if (!methodDoc.commentText().isEmpty()) {
            Element descriptionElement = document.createElement("description");
            descriptionElement.setTextContent(methodDoc.commentText());
            element.appendChild(descriptionElement);
        }

        List<Parameter> parameters = getParameters(method, methodDoc);
        for (Parameter parameter : parameters) {
            Element parameterElement = document.createElement("parameter");
            parameterElement.setAttribute("style", parameter.getStyle().toString());
            parameterElement.setAttribute("name", parameter.getName());
            parameterElement.setAttribute("type", parameter.getType().getSimpleName());
            parameterElement.setAttribute("required", Boolean.toString(parameter.isRequired()));
            parameterElement.setAttribute("ref", Boolean.toString(parameter.hasTypeReference()));
            parameterElement.setTextContent(parameter.getComment());
            element.appendChild(parameterElement);
        }
        return element;
    }

    /**
     * Matches on the method name alone, so for overloaded methods the first MethodDoc with that
     * name is returned for each overload.
     */
    private MethodDoc getMethodDoc(Method method) {
        ClassDoc classDoc = rootDoc.classNamed(method.getDeclaringClass().getName());
        for (MethodDoc methodDoc : classDoc.methods()) {
            if (methodDoc.name().equals(method.getName())) {
                return methodDoc;
            }
        }
        return null;
    }

    /**
     * The "java" prefix covers both java.* and javax.* classes, e.g. java.lang.String and
     * javax.ws.rs.core.Response; void.class is primitive too, so void methods raise no warning.
     */
    private boolean isPrimitivOrBasicType(Class<?> type) {
        return type.isPrimitive() || type.getName().startsWith("java") || type.getName().startsWith("org.w3c.dom");
    }

    /**
     * Only primitives and classes under at.draverel are marked required, so boxed types and String
     * parameters appear optional.
     */
    private boolean isRequired(Class<?> type) {
        return type.isPrimitive() || type.getName().startsWith("at.draverel");
    }

    /**
     * Checks in the same order as isWebserviceMethod; a method with several annotations reports
     * the first, e.g. GET and HEAD give "GET".
     */
    private String getRequestMethod(Method method) {
        if (method.isAnnotationPresent(GET.class)) {
            return "GET";
        } else if (method.isAnnotationPresent(POST.class)) {
            return "POST";
        } else if (method.isAnnotationPresent(PUT.class)) {
            return "PUT";
        } else if (method.isAnnotationPresent(DELETE.class)) {
            return "DELETE";
        } else if (method.isAnnotationPresent(HEAD.class)) {
            return "HEAD";
        } else {
            // Unreachable when called after isWebserviceMethod, which guarantees one of the five
            // annotations.
            throw new AssertionError();
        }
    }

    private String getUrl(Class<?> resourceClass, Method method) {
        Path classPath = resourceClass.getAnnotation(Path.class);
        Path methodPath = method.getAnnotation(Path.class);
        // Both present join with a slash, e.g. "labels" and "{id}" give "labels/{id}"; neither
        // gives "".
        if (classPath == null) {
            return methodPath == null ? "" : methodPath.value();
        } else if (methodPath == null) {
            return classPath.value();
        } else {
            return String.format("%s/%s", classPath.value(), methodPath.value());
        }
    }

    /**
     * Builds one Parameter per Java parameter, combining reflection with the method's javadoc
     * param tags.
     */
    private List<Parameter> getParameters(Method method, MethodDoc methodDoc) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        Class<?>[] parameterTypes = method.getParameterTypes();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();

        for (int index = 0; index < parameterTypes.length; index++) {
            String name = null;
            Class<?> type = parameterTypes[index];
            // Parameters without a QueryParam or PathParam annotation are treated as the request
            // body, keep a null name and take their required flag from the type alone.
            Parameter.ParameterStyle style = Parameter.ParameterStyle.REQUEST;
            boolean required = isRequired(type);
            boolean typeReference = typeClasses.contains(type);
            String comment = null;

            if (!typeReference && !isPrimitivOrBasicType(type)) {
                logger.warn("Missing type %s referenced by %s.%s", type.getSimpleName(), method.getDeclaringClass().getSimpleName(), method.getName());
            }

            // Param tags are indexed by position, so when any exist there must be at least as many
            // as parameters and in the same order; fewer tags throw
            // ArrayIndexOutOfBoundsException.
            if (methodDoc.paramTags().length > 0) {
                comment = methodDoc.paramTags()[index].parameterComment();
            }

            // If both annotations are present on one parameter, the later one in the annotation
            // array sets the name and style.
            for (Annotation annotation : parameterAnnotations[index]) {
                if (annotation.annotationType() == QueryParam.class) {
                    QueryParam queryParam = (QueryParam) annotation;
                    name = queryParam.value();
                    style = Parameter.ParameterStyle.QUERY;
                } else if (annotation.annotationType() == PathParam.class) {
                    PathParam pathParam = (PathParam) annotation;
                    name = pathParam.value();
                    style = Parameter.ParameterStyle.PATH;
                }
            }
            Parameter parameter = new Parameter(name, type, style, required, typeReference, comment);
            parameters.add(parameter);
        }
        return parameters;
    }

    /**
     * Looks up a public fromString method, including inherited ones, with the given parameter
     * types, turning NoSuchMethodException into false.
     */
    private boolean hasMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            type.getMethod("fromString", parameterTypes);
            return true;
        } catch (NoSuchMethodException ignore) {
            return false;
        }
    }

    /**
     * Creates a new XML transformer based on an XSL stylesheet.
     *
     * @param xsltSource source of the stylesheet.
     * @return a new XML transformer.
     */
    private Transformer createTransformer(Source xsltSource) {
        try {
            // A fresh factory per call; the compiled transformer is kept in a field and reused for
            // every page.
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent-amount key is an output property of the Apache XSLT processor; processors
            // that do not support it may reject or ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            return transformer;
        } catch (TransformerConfigurationException exc) {
            // Rethrown unchecked so that a stylesheet that fails to compile stops the constructor
            // immediately.
            throw new RuntimeException(exc);
        }
    }
}
