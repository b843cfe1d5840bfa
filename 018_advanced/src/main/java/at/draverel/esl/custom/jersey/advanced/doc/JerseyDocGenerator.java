/*
 * Builds static HTML documentation for JAX-RS resources and their data types. Javadoc comments
 * come from the RootDoc, and HTTP details come from reflection on annotations. For each resource
 * and type class, a DOM document is built and then rendered through one XSLT transformer compiled
 * from reference.xsl into a page under the target directory. JAXB types also get an XSD, and an
 * example in XML and JSON when the ExampleFactory supplies one. All of this work runs inside the
 * constructor in a fixed order. The transformer and directories are prepared before any page is
 * written.
 */
package at.draverel.esl.custom.jersey.advanced.doc;

import at.draverel.esl.custom.jersey.doc.ExampleFactory;
import at.draverel.esl.custom.jersey.doc.Parameter;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.XMLContentProducer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.collect.Lists;
import com.sun.javadoc.ClassDoc;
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
import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Documentation generator for REST services using JAX-RS annotations.
 * 
 */

public class JerseyDocGenerator {

    
    static ESLLogger logger = ESLLogger.getLogger(JerseyDocGenerator.class);

    private final XMLToolkit xmlToolkit;
    private final String sourceDirectory;
    private final String targetDirectory;
    /**
     * Supplies a sample instance per JAXB type; a null result means the type gets no example
     * files.
     */
    private final ExampleFactory exampleFactory = new ExampleFactory();
    /**
     * Compiled once and shared by every page write and by the index transform.
     */
    private final Transformer transformer;
    private final RootDoc rootDoc;
    /**
     * Held as HashSets, so duplicates passed in are dropped and the iteration order of pages and
     * index entries is not the array order.
     */
    private final Set<Class<?>> resourceClasses;
    private final Set<Class<?>> typeClasses;

    /**
     * Does the whole generation as a side effect of construction; the first exception stops the
     * run, and files written up to that point stay in place.
     */
    public JerseyDocGenerator(String sourceDirectory,
                              String targetDirectory,
                              RootDoc rootDoc,
                              Class<?>[] resourceClasses,
                              Class<?>[] typeClasses) throws Exception {
        this.xmlToolkit = new XMLToolkit();
        this.sourceDirectory = sourceDirectory;
        this.targetDirectory = targetDirectory;
        // Must come before the write steps below, because writeDocument and transformFile both use
        // this transformer.
        this.transformer = createTransformer(new StreamSource(new File(sourceDirectory, "reference.xsl")));
        this.rootDoc = rootDoc;
        this.resourceClasses = new HashSet<Class<?>>(Arrays.asList(resourceClasses));
        this.typeClasses = new HashSet<Class<?>>(Arrays.asList(typeClasses));

        // Create target directories
        new File(targetDirectory).delete();
        // mkdirs also creates the target directory itself as a parent. The subdirectories must
        // exist because FileOutputStream does not create missing parents.
        new File(targetDirectory, "generated").mkdirs();
        new File(targetDirectory, "resources").mkdirs();
        new File(targetDirectory, "types").mkdirs();
        new File(targetDirectory, "examples").mkdirs();
        new File(targetDirectory, "xsd").mkdirs();

        // The steps after this read only fields set above, so they depend on the transformer and
        // directories but not on one another.
        copyCascadingStylesheetsToTarget();
        copyImagesToTarget();
        transformIndex();
        writeResourcesDocuments();
        writeTypesDocuments();
        writeResourcesIndex();
        writeTypesIndex();
    }

    private void copyCascadingStylesheetsToTarget() throws IOException {
        FileUtils.copyFile(new File(sourceDirectory, "default.css"), new File(targetDirectory, "default.css"));
    }

    private void copyImagesToTarget() throws IOException {
        File imagesSourceDirectory = new File(sourceDirectory, "images");
        File imagesTargetDirectory = new File(targetDirectory, "images");

        // Requires an images directory under the source directory; listFiles returns null when it
        // is absent, and the loop would then throw.
        for (File sourceFile : imagesSourceDirectory.listFiles()) {
            // Only plain files are copied; subdirectories are skipped and not recursed into.
            if (! sourceFile.isDirectory()) {
                FileUtils.copyFile(sourceFile, new File(imagesTargetDirectory, sourceFile.getName()));
            }
        }
    }

    private void transformIndex() throws IOException {
        // The hand-written index.xml goes through the same stylesheet as the generated pages.
        transformFile(new File(sourceDirectory, "index.xml"), new File(targetDirectory, "index.html"));
    }

    private void writeResourcesDocuments() throws IOException {
        for (Class<?> resourceClass : resourceClasses) {
            // Document container
            Document document = xmlToolkit.newDocument();
            Element root = document.createElement("resource");
            // The simple name is also the output file name, so resource classes need distinct
            // simple names or their pages overwrite each other.
            root.setAttribute("resourceClass", resourceClass.getSimpleName());

            // Description
            Element descriptionElement = document.createElement("description");
            // The resource class must be part of the javadoc run, because its comment is read from
            // the ClassDoc directly.
            ClassDoc classDoc = rootDoc.classNamed(resourceClass.getName());
            descriptionElement.setTextContent(classDoc.commentText());
            root.appendChild(descriptionElement);

            document.appendChild(root);

            // All public methods
            List<Method> methods = Lists.newArrayList(resourceClass.getMethods());

            // Sort methods
            Collections.sort(methods, new Comparator<Method>() {
                // Sorting by name gives a stable page order. Collections.sort is stable, so
                // overloads keep the relative order getMethods returned.
                public int compare(Method m1, Method m2) {
                    return m1.getName().compareTo(m2.getName());
                }
            });

            // Create entries for each method
            for (Method method : methods) {
                // Only methods carrying one of the five HTTP verb annotations are listed; a method
                // with only @Path is skipped.
                if (isWebserviceMethod(method)) {
                    Element element = generateDocForMethod(resourceClass, method, document);
                    root.appendChild(element);
                }
            }

            // Write document
            File file = new File(targetDirectory, String.format("resources/%s.html", resourceClass.getSimpleName()));
            writeDocument(document, file);
        }
    }

    private void writeTypesDocuments() throws Exception {
        for (Class<?> type : typeClasses) {
            // May be null for a type outside the javadoc sources; unlike the resource case, every
            // use below checks for this.
            ClassDoc classDoc = rootDoc.classNamed(type.getName());
            logger.info(classDoc != null ? classDoc.name() : type.getName());

            // New document
            Document document = xmlToolkit.newDocument();

            // Type element
            Element root = document.createElement("type");
            root.setAttribute("name", type.getSimpleName());
            document.appendChild(root);

            // Description
            if (classDoc != null && !classDoc.commentText().isEmpty()) {
                Element descriptionElement = document.createElement("description");
                descriptionElement.setTextContent(classDoc.commentText());
                root.appendChild(descriptionElement);
            }

            // Reference
            Element referenceElement = document.createElement("reference");
            root.appendChild(referenceElement);

            // An empty array stands in when the type has no ClassDoc, so the loop simply does
            // nothing.
            for (SeeTag seeTag : classDoc != null ? classDoc.seeTags() : new SeeTag[0]) {
                Element linkElement = document.createElement("link");
                referenceElement.appendChild(linkElement);
                // An @see that resolves to a class becomes a typed link by its simple name; any
                // other @see, such as a URL, keeps its raw text.
                if (seeTag.referencedClass() != null) {
                    linkElement.setAttribute("type", seeTag.referencedClass().name());
                } else {
                    linkElement.setTextContent(seeTag.text());
                }
            }


            // The branch order decides the kind: primitive first, then @XmlRootElement, then enum.
            // An enum annotated with @XmlRootElement is therefore documented as jaxb.
            if (type.isPrimitive()) {
                root.setAttribute("type", "primitive");
            } else if (type.getAnnotation(XmlRootElement.class) != null) {
                // JAXB object
                boolean convertableFromString = hasMethod(type, "fromString", String.class);
                root.setAttribute("type", convertableFromString ? "jaxb-simple" : "jaxb");
                
                writeSchemaFile(type);

                Object jaxbExample = exampleFactory.getExample(type);
                if(jaxbExample != null) {
                    writeExampleFile(jaxbExample);
                    writeJsonExampleFile(jaxbExample);
                }
                // Tells the stylesheet whether example files exist to link to.
                root.setAttribute("example", Boolean.toString(jaxbExample != null));
            } else if (type.isEnum()) {
                // Enum type
                root.setAttribute("type", "enum");

                writeSchemaFile(type);

                // Each constant is listed by its toString text.
                for (Object enumValue : type.getEnumConstants()) {
                    Element enumElement = document.createElement("enum");
                    enumElement.setTextContent(enumValue.toString());
                    try {
                        // The lookup runs per constant. When getDescription is absent, a warning
                        // is logged for every constant, and those elements get no description
                        // attribute. The cast requires it to return a String.
                        Method method = type.getMethod("getDescription");
                        enumElement.setAttribute("description", (String) method.invoke(enumValue));
                    } catch (NoSuchMethodException ignore) {
                        logger.warn("Missing getDescription on type %s", type);
                    }
                    root.appendChild(enumElement);
                }
            } else {
                root.setAttribute("type", "basic");
            }

            // Write document
            File file = new File(targetDirectory, String.format("types/%s.html", type.getSimpleName()));
            writeDocument(document, file);
        }
    }

    /**
     * Entries follow the HashSet order of resource classes; the same holds for the types index
     * below.
     */
    private void writeResourcesIndex() throws IOException {
        // Document container
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("resources");
        document.appendChild(root);

        // List of resource classes
        for (Class<?> resourceClass : resourceClasses) {
            Element element = document.createElement("resourceClass");
            element.setTextContent(resourceClass.getSimpleName());
            root.appendChild(element);
        }

        // Write document
        File file = new File(targetDirectory, "resources/index.html");
        writeDocument(document, file);
    }

    private void writeTypesIndex() throws IOException {
        // Document container
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("types");
        document.appendChild(root);

        // List of types
        for (Class<?> type : typeClasses) {
            Element element = document.createElement("type");
            element.setTextContent(type.getSimpleName());
            root.appendChild(element);
        }

        // Write document
        File file = new File(targetDirectory, "types/index.html");
        writeDocument(document, file);
    }

    /**
     * Renders the DOM document through the shared stylesheet into the file. The stream is closed
     * in finally, even when rendering fails.
     */
    private void writeDocument(Document document, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            ContentProducer contentProducer = new XMLContentProducer(document, transformer, null);
            contentProducer.writeTo(outputStream);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    private void transformFile(File sourceFile, File targetFile) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(targetFile);
            Source source = new StreamSource(sourceFile);
            Result result = new StreamResult(outputStream);
            // Serializes use of the shared Transformer, because one instance must not run two
            // transformations at once.
            synchronized (transformer) {
                transformer.transform(source, result);
            }
        } catch (TransformerException exc) {
            // Wrapped so that callers only have to deal with IOException.
            throw new IOException(exc);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * Writes xsd/<SimpleName>.xsd. The resolver hands back the same StreamResult for every
     * namespace, so every schema document JAXB generates goes into this one file.
     */
    private void writeSchemaFile(Class<?> type) throws JAXBException, IOException {
        File file = new File(new File(targetDirectory, "xsd"), type.getSimpleName() + ".xsd");
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            JAXBContext jaxbContext = JAXBContext.newInstance(type);
            final StreamResult streamResult = new StreamResult(outputStream);
            SchemaOutputResolver sor = new SchemaOutputResolver() {
                public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                    // Gives the result a system id, which schema generation uses for the output
                    // location.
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
     * Writes examples/<SimpleName>.xml, indented, using a JAXBContext built for just the example's
     * runtime class.
     */
    private void writeExampleFile(Object jaxbExample) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(jaxbExample.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(jaxbExample, new File(new File(targetDirectory, "examples"), jaxbExample.getClass().getSimpleName() + ".xml"));
    }

    /**
     * Writes the same example as examples/<SimpleName>.json using Jersey's JSON marshaller.
     * FileWriter uses the platform default encoding.
     */
    private void writeJsonExampleFile(Object jaxbExample) throws JAXBException, IOException {
        JSONJAXBContext jaxbContext = new JSONJAXBContext(jaxbExample.getClass());
        JSONMarshaller marshaller = jaxbContext.createJSONMarshaller();

        Writer writer = null;
        try {
            writer = new FileWriter(new File(new File(targetDirectory, "examples"), jaxbExample.getClass().getSimpleName() + ".json"));
            marshaller.marshallToJSON(jaxbExample, writer);
        } finally {
            StreamUtils.close(writer);
        }
    }

    /**
     * Only GET, POST, PUT, DELETE and HEAD count; other verbs are not recognised.
     */
    private boolean isWebserviceMethod(Method method) {
        return method.isAnnotationPresent(GET.class) ||
                method.isAnnotationPresent(POST.class) ||
                method.isAnnotationPresent(PUT.class) ||
                method.isAnnotationPresent(DELETE.class) ||
                method.isAnnotationPresent(HEAD.class);
    }

    private Element generateDocForMethod(Class<?> resourceClass, Method method, Document document) {
        Element element = document.createElement("method");

        // ref=true lets the stylesheet link the response to a generated type page.
        boolean typeReference = typeClasses.contains(method.getReturnType());
        // Warns when a non-JDK, non-DOM return type has no type page. For example, a custom class
        // missing from TYPE_CLASSES is reported, while String is not.
        if (!typeReference && !isPrimitivOrBasicType(method.getReturnType())) {
            logger.warn("Missing type %s referenced by %s.%s", method.getReturnType().getSimpleName(), method.getDeclaringClass().getSimpleName(), method.getName());
        }
        String response = method.getReturnType().getSimpleName();
        if (method.getAnnotation(Produces.class) != null) {
            // Replaces the return type name with the first media type only;
            // @Produces({"application/xml","application/json"}) gives "Content-type:
            // application/xml".
            response = "Content-type: " + method.getAnnotation(Produces.class).value()[0]; // only 1st string
        }

        element.setAttribute("name", method.getName());
        element.setAttribute("method", getRequestMethod(method));
        element.setAttribute("url", getUrl(resourceClass, method));
        element.setAttribute("response", response);
        element.setAttribute("ref", java.lang.Boolean.toString(typeReference));

        // The result is used without a null check, so the method must be found in the javadoc run.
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

        if (!methodDoc.commentText().isEmpty()) {
            Element descriptionElement = document.createElement("description");
            descriptionElement.setTextContent(methodDoc.commentText());
            element.appendChild(descriptionElement);
        }

        // Parameters are emitted in declaration order.
        for (Parameter parameter: getParameters(method, methodDoc)) {
            Element parameterElement = document.createElement("parameter");
            parameterElement.setAttribute("style", parameter.getStyle().toString());
            parameterElement.setAttribute("name", parameter.getName());
            parameterElement.setAttribute("type", parameter.getType().getSimpleName());
            parameterElement.setAttribute("required", java.lang.Boolean.toString(parameter.isRequired()));
            parameterElement.setAttribute("ref", java.lang.Boolean.toString(parameter.hasTypeReference()));
            parameterElement.setTextContent(parameter.getComment());
            element.appendChild(parameterElement);
        }
        return element;
    }

    private MethodDoc getMethodDoc(Method method) {
        // Looks in the declaring class, so inherited methods get their documentation from the
        // class that declares them.
        ClassDoc classDoc = rootDoc.classNamed(method.getDeclaringClass().getName());
        for (MethodDoc methodDoc: classDoc.methods()) {
            // Matches by name only, so all overloads receive the first MethodDoc with that name.
            if(methodDoc.name().equals(method.getName())) {
                return methodDoc;
            }
        }
        return null;
    }

    private boolean isPrimitivOrBasicType(Class<?> type) {
        // Matching is by package prefix. "java" covers both java.* and javax.*, so for example
        // javax.ws.rs.core.Response is treated as basic and gives no warning.
        return type.isPrimitive() || type.getName().startsWith("java") || type.getName().startsWith("org.w3c.dom");
    }

    /**
     * A parameter counts as required when it is primitive or from the at.draverel packages.
     * JDK object types such as String count as optional.
     */
    private boolean isRequired(Class<?> type) {
        return type.isPrimitive() || type.getName().startsWith("at.draverel");
    }

    /**
     * If several verb annotations are present, the first in the order GET, POST, PUT, DELETE, HEAD
     * wins.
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
        }
        // Unreachable when callers check isWebserviceMethod first, as generateDocForMethod's
        // caller does.
        throw new AssertionError();
    }

    private String getUrl(Class<?> resourceClass, Method method) {
        Path classPath = resourceClass.getAnnotation(javax.ws.rs.Path.class);
        Path methodPath = method.getAnnotation(javax.ws.rs.Path.class);
        if (classPath == null) {
            return methodPath == null ? "" : methodPath.value();
        } else if (methodPath == null) {
            return classPath.value();
        } else {
            return String.format("%s/%s", classPath.value(), methodPath.value());
        }
    }

    private List<Parameter> getParameters(Method method, MethodDoc methodDoc) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        Class<?>[] parameterTypes = method.getParameterTypes();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int index = 0; index < parameterTypes.length; index++) {
            String name = null;
            Class<?> type = parameterTypes[index];
            // A parameter without a @QueryParam or @PathParam stays REQUEST style with a null
            // name, which marks it as the request body.
            Parameter.ParameterStyle style = Parameter.ParameterStyle.REQUEST;
            boolean required = isRequired(type);
            // Marks whether the parameter's type has its own type page, so the stylesheet can link
            // to it.
            boolean typeReference = typeClasses.contains(type);
            String comment = null;
            if (!typeReference && !isPrimitivOrBasicType(type)) {
                logger.warn("Missing type %s referenced by %s.%s", type.getSimpleName(), method.getDeclaringClass().getSimpleName(), method.getName());
            }

            
            // @param tags are matched by position, not by name. If a method documents only its
            // second parameter, that comment is shown for the first one, and the second gets none.
            if(index < methodDoc.paramTags().length) {
                comment = methodDoc.paramTags()[index].parameterComment();
            }

            // Other annotations, such as @HeaderParam or @DefaultValue, are ignored. When both
            // recognised annotations are present, the last one wins.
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
     * getMethod finds only public methods, inherited ones included, with exactly these parameter
     * types.
     */
    private boolean hasMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            type.getMethod(name, parameterTypes);
            return true;
        } catch (NoSuchMethodException ignore) {
            return false;
        }
    }

    private Transformer createTransformer(Source xsltSource) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // creates 4-space indent
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            return transformer;
        } catch (TransformerConfigurationException exc) {
            // A stylesheet that fails to compile aborts the constructor as an unchecked exception.
            throw new RuntimeException(exc);
        }
    }

}
