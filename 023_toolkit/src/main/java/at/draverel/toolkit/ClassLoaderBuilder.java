/*
 * Collects directories and jar files into a classpath list, then turns that list into a
 * URLClassLoader whose parent is the system class loader. Entries keep the order they were added
 * in, which becomes the URL search order, and duplicates are not filtered.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Builds the custom classloader with the correct classpath.
 */
public class ClassLoaderBuilder {

	static ESLLogger logger = ESLLogger.getLogger(ClassLoaderBuilder.class);

	private final List<File> classpath = new ArrayList<File>();

	/**
	 * A path that is not an existing directory is ignored without any error.
	 */
	public void addDirectory(File directory) {
		if (!directory.isDirectory()) {
			return;
		}
		if (!directory.exists()) {
			return;
		}
		classpath.add(directory);
	}

	/**
	 * Adds only direct children that have a .jar extension; subdirectories are not searched.
	 */
	public void addJarsInDirectory(File directory) {
		if (!directory.isDirectory()) {
			return;
		}
		if (!directory.exists()) {
			return;
		}
		File[] files = directory.listFiles();
		for (File file : files) {
			if (FilenameUtils.isExtension(file.getPath(), "jar")) {
				classpath.add(file);
			}
		}
	}

	/**
	 * Each call builds a new loader from the current list and logs every URL. A
	 * MalformedURLException is rethrown unchecked.
	 */
	public ClassLoader getClassLoader() {
		try {
			URL[] jars = new URL[classpath.size()];
			for (int index = 0; index < classpath.size(); index++) {
				jars[index] = classpath.get(index).toURI().toURL();
				logger.info("Adding %s to classpath", jars[index]);
			}
			return new URLClassLoader(jars, ClassLoader.getSystemClassLoader());
		} catch (MalformedURLException exc) {
			throw new RuntimeException(exc);
		}
	}
}
