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

public class Info
{
	private static final String INFO_FILENAME = "/info/info.xml";
	private static final String PLUGIN_INFO_FILENAME = "/info/info_plugin.xml";
	private final Version version;
	private final RequiredVersion requiredVersion;
	
	public Info(Version version, RequiredVersion requiredVersion)
	{
		this.version = version;
		this.requiredVersion = requiredVersion;
	}
	
	public Version getVersion()
	{
		return this.version;
	}
	
	public RequiredVersion getRequiredVersion()
	{
		return this.requiredVersion;
	}

    /**
     * Prints the version and build of a given jar file.
     *
     * @param args The first parameter should be the path of a jar file
     */
    public static void main(String[] args)
    {
		// Exactly one argument is accepted. Anything else exits with status 1.
		if (args.length != 1)
		{
			System.out.println("Missing argument: Jar file");
			System.exit(1);
		}
        try
        {
            Info info = loadFromExternalJar(args[0]);
            Version version = info.getVersion();
            // Prints the version's string form, an underscore and the build number.
            System.out.format("%s_%d%n", version, version.getBuild());
            System.exit(0);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            System.exit(1);
        }
    }
	
	public static Info load(Class<?> clazz) throws SerializeException, InitializationException
	{
		// The leading slash resolves the name from the classpath root. A missing resource yields
		// null, which is handed to the parser as is.
		InputStream is = clazz.getResourceAsStream(INFO_FILENAME);
		return new InfoXMLSerializer().parseXML(is);
	}

    /**
     * Creates an Info instance from a stream directly (as opposed to eg. from an embedded resource)
     *
     * @param is The stream
     * @return created info
     * @throws SerializeException If the stream could not be parsed into an XML
     * @throws InitializationException if the XML is not valid
     */
    public static Info load(InputStream is) throws SerializeException, InitializationException
    {
        return new InfoXMLSerializer().parseXML(is);
    }

    /**
     * Loads info for a jar on the file system, i.e. outside the classpath.
     *
     * @param externalJarLocation The location of the jar
     * @return The Info attained from the jar on the file system, not the class path
     */
    public static Info loadFromExternalJar(final String externalJarLocation)
            throws IOException, SerializeException, InitializationException
    {
        // Addresses the root of the jar, e.g. "/opt/app.jar" gives "jar:file:/opt/app.jar!/". The
        // path is inserted as given, without URL encoding.
        URL jarUrl = new URL(String.format("jar:file:%s!/", externalJarLocation));
        JarURLConnection urlConnection = (JarURLConnection) jarUrl.openConnection();
        // Uncached, so closing the jar here cannot close it for another caller; closing it also
        // closes the entry stream.
        urlConnection.setUseCaches(false);
        try (JarFile jarFile = urlConnection.getJarFile())
        {
            // Jar entry names have no leading slash, unlike class resource paths, so "/info/info.xml"
            // is looked up as "info/info.xml".
            String infoFilename = INFO_FILENAME.replaceFirst("/", "");
            JarEntry infoEntry = jarFile.getJarEntry(infoFilename);
            // A missing entry fails here with the entry name, rather than passing a null stream to the
            // parser.
            if (infoEntry == null)
            {
                throw new FileNotFoundException(String.format("No info file (%s) found in jar %s",
                        infoFilename, externalJarLocation));
            }
            return Info.load(jarFile.getInputStream(infoEntry));
        }
    }
	
	public static Info loadPluginInfo(Class<?> clazz) throws SerializeException, InitializationException
	{
		InputStream is = clazz.getResourceAsStream(PLUGIN_INFO_FILENAME);
		return new InfoXMLSerializer().parseXML(is);
	}
}
