/*
 * Collects directories and files into an ordered classpath list and turns them into a
 * URLClassLoader whose parent is the calling thread's context class loader. Callers add entries
 * with addDirectory or addToClassPath, often fed by getJarsInDirectory, before calling
 * getClassLoader. Each call to getClassLoader builds a new loader from the list as it stands at
 * that moment.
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

public class ClassLoaderBuilder {

	static ESLLogger logger = ESLLogger.getLogger(ClassLoaderBuilder.class);


	private final List<File> classpath = new ArrayList<>();


	public ClassLoaderBuilder() {
	}


	/**
	 * Anything that is not an existing directory is skipped without error, so a chained builder
	 * call continues.
	 */
	public ClassLoaderBuilder addDirectory(File directory) {
		if (!directory.isDirectory()) {
			return this;
		} else if (!directory.exists()) {
			return this;
		} else {
			classpath.add(directory);
		}
		return this;
	}

	/**
	 * Returns only the direct children whose extension is jar; subdirectories are not searched,
	 * and a path that is not an existing directory gives an empty list.
	 */
	public List<File> getJarsInDirectory(File directory) {
		List<File> fileList = new ArrayList<>();
		if (!(directory.isDirectory() && directory.exists())) {
			return fileList;
		}

		File[] files = directory.listFiles();
		for (File file : files) {
			if (FilenameUtils.isExtension(file.getPath(), "jar")) {
				fileList.add(file);
			}
		}
		return fileList;
	}

	/**
	 * Appended in order, with no check for existence or duplicates.
	 */
	public ClassLoaderBuilder addToClassPath(List<File> files) {
		classpath.addAll(files);
		return this;
	}

	public ClassLoader getClassLoader() {
		try {
			URL[] jars = new URL[classpath.size()];
			for (int index = 0; index < classpath.size(); index++) {
				jars[index] = classpath.get(index).toURI().toURL();
				logger.info("Adding %s to classpath", jars[index]);
			}

			// URLs keep insertion order, which sets the lookup order among the added entries.
			return new URLClassLoader(jars, Thread.currentThread().getContextClassLoader());
		} catch (MalformedURLException exc) {
			throw new RuntimeException(exc);
		}
	}

}
