package at.draverel.toolkit.info;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * {@code Info} loads version and required version information from the
 * XML resource file {@code /info/info.xml}, whose root element carries the
 * attributes {@code version}, {@code build} and {@code required-version}.
 *
 * <p>
 * The build number may be in Subversion's <em>$Revision: 1 $</em> format.
 */
public class Info {
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root instead of from
     * the package of the given class.
     */
    private static final String INFO_FILENAME = "/info/info.xml";

    private final Version version;
    private final RequiredVersion requiredVersion;

    /**
     * Creates an {@code Info} instance that maintains information
     * about a version and a required version.
     *
     * @param version the version
     * @param requiredVersion the required version
     */
    public Info(Version version, RequiredVersion requiredVersion) {
        // Both values are stored as given, without checks.
        this.version = version;
        this.requiredVersion = requiredVersion;
    }

    /**
     * Returns the version.
     *
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Returns the required version.
     *
     * @return the required version
     */
    public RequiredVersion getRequiredVersion() {
        return requiredVersion;
    }

    /**
     * Loads version information from info file located in jar provided
     * as argument and outputs it to the command line, then exits with
     * exit code 0.
     * If jar file or info file does not exist then an exception is output
     * with exit code 1.
     *
     * @param args jar file from which to load the version information
     */
    public static void main(String[] args) {
        // Exits with code 1 before args[0] is read when the argument count is not exactly one.
        if (args.length != 1) {
            System.out.println("Missing argument: Jar file");
            System.exit(1);
        }

        try {
            Info info = Info.loadFromExternalJar(args[0]);
            Version version = info.getVersion();
            // Prints the version and the build number joined by an underscore. Any exception while
            // loading is printed and ends the process with code 1.
            System.out.format("%s_%d%n", version, version.getBuild());
            System.exit(0);
        } catch (Exception exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Loads version and required version information from the info file
     * resource, looked up through the specified class, and returns an
     * instance of {@code Info} that maintains the informations.
     *
     * @param type the caller's reference class
     * @return an {@code Info} instance
     * @throws SerializeException if the info file could not be found or
     * parsed
     * @throws InitializationException if a required component of this instance
     * could not be initialized
     */
    public static Info load(Class<?> type) throws SerializeException, InitializationException {
        // The lookup goes through the given class, so it finds the info file visible to that
        // class.
        InputStream inputStream = type.getResourceAsStream(INFO_FILENAME);
        return new InfoXMLSerializer().parseXML(inputStream);
    }

    /**
     * Loads version and required version information from the provided
     * input stream, and returns an instance of {@code Info} that maintains
     * the informations.
     *
     * @param inputStream an input stream containing the info file
     * @return an {@code Info} instance
     * @throws SerializeException if the info file could not be found or
     * parsed
     * @throws InitializationException if a required component of this instance
     * could not be initialized
     */
    public static Info load(InputStream inputStream) throws SerializeException, InitializationException {
        return new InfoXMLSerializer().parseXML(inputStream);
    }

    /**
     * Loads infos from a jar file given as argument.
     *
     * @param externalJarLocation jar location
     * @return loaded {@code Info} instance
     *
     * @throws IOException if the specified jar file could not be opened
     *         or if the info file could not be read
     * @throws SerializeException if the info file could not be parsed
     * @throws InitializationException if a required component of this instance
     *         could not be initialized
     */
    public static Info loadFromExternalJar(String externalJarLocation) throws IOException, SerializeException, InitializationException {
        // The location is inserted verbatim into a jar URL. The trailing "!/" addresses the jar
        // root, and getJarFile opens the jar itself.
        URL url = new URL(String.format("jar:file:%s!/", externalJarLocation));
        JarURLConnection urlConnection = (JarURLConnection) url.openConnection();
        urlConnection.setUseCaches(false);
        try (JarFile jarFile = urlConnection.getJarFile()) {

            // Jar entry names carry no leading slash, so "/info/info.xml" is looked up as
            // "info/info.xml".
            String infoFilename = INFO_FILENAME.replaceFirst("/", "");
            JarEntry jarEntry = jarFile.getJarEntry(infoFilename);
            // A missing entry becomes a FileNotFoundException that names both the entry and the jar,
            // instead of a failure inside the parser.
            if (jarEntry == null) {
                throw new FileNotFoundException(String.format("No info file (%s) found in jar %s", infoFilename, externalJarLocation));
            }

            try (InputStream inputStream = jarFile.getInputStream(jarEntry)) {
                return Info.load(inputStream);
            }
        }
    }
}
