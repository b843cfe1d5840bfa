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

/**
 * Puts each jar handed over by the base loader onto the system class loader's search path, so
 * classes resolved through that loader can see it.
 */
@Deprecated
public class DynamicJarFileLoader extends DynamicFileLoader {


	static ESLLogger logger = ESLLogger.getLogger(DynamicJarFileLoader.class);


	/**
	 * Signature of URLClassLoader.addURL(URL), looked up reflectively because that method is
	 * protected.
	 */
	private static final Class[] parameters = new Class[]{URL.class};


	/**
	 * Initializes the dynamic class loader
	 *
	 * @param directories the directories to load from
	 */
	public DynamicJarFileLoader(File... directories) throws InitializationException {
		super(Collections.singleton("jar"), directories);
	}


	/**
	 * Add a URL to the system class loader
	 *
	 * @param u the URL
	 * @throws IOException if the URL cannot be added
	 */
	public void addURL(URL u) throws IOException {
		// The cast is outside the try, so a system loader that is not a URLClassLoader raises
		// ClassCastException, not IOException.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class sysclass = URLClassLoader.class;

		try {
			Method method = sysclass.getDeclaredMethod("addURL", parameters);
			method.setAccessible(true);
			method.invoke(sysloader, u);
		} catch (Throwable t) {
			throw new IOException("Error, could not add URL to system classloader");
		}
	}


	/**
	 * Loads the files: Adds their URLs to the class loader
	 *
	 * @param files the files
	 * @throws Exception if a file cannot be loaded
	 */
	@Override
	protected void processFiles(List<File> files) throws Exception {
		// Files are added in list order; the first failure stops the loop, and files added before
		// it stay on the path.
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
