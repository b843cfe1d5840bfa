/*
 * Adds every .jar file found in the given directories to the system class loader's search path
 * when the loader is built. The superclass constructor keeps only "jar" files and calls
 * processFiles. processFiles turns each file into a URL and passes it to addURL, which calls
 * URLClassLoader's protected addURL through reflection.
 */
package at.draverel.esl.toolkit.file;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;

public class DynamicJarFileLoader extends DynamicFileLoader {

    static ESLLogger logger = ESLLogger.getLogger(DynamicJarFileLoader.class);

    public DynamicJarFileLoader(File ... locations) throws InitializationException {
        super(Collections.singleton("jar"), locations);
    }

    //Parameters of the method to add an URL
    private static final Class[] parameters = new Class[]{URL.class};

    public void addURL(URL u) throws IOException {

        // The cast sits outside the try. If the system class loader is not a URLClassLoader, the
        // ClassCastException escapes as-is, and processFiles then wraps it.
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class sysclass = URLClassLoader.class;

        try {
            // Any failure from the lookup, setAccessible or invoke is reported as an IOException
            // with this fixed message.
            Method method = sysclass.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);
            method.invoke(sysloader, new Object[]{u});
        } catch (Throwable t) {
            throw new IOException("Error, could not add URL to system classloader");
        }

    }

    @Override
    protected void processFiles(List<File> files) throws Exception {
        // Jars are added in list order, and the first failure stops the loop. Jars added before it
        // stay on the classpath.
        for (File file : files) {
            try {
                logger.info("Loading file %s into classpath", file.getName());
                addURL(file.toURI().toURL());
            } catch (Exception exc) {
                throw new InitializationException(exc);
            }
        }
    }
}
