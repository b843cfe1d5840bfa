/*
 * Reads the root element of an update package XML file and returns the version the package
 * installs together with the version it requires. The installed version combines the parsed
 * "new-version" string with a separately parsed "build" number. The result is a pair whose first
 * element is that new version and whose second element is the required version.
 */
package at.draverel.esl.tools.softwareupdater.xml;

import at.draverel.Pair;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.InfoXMLSerializer;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileNotFoundException;

import org.w3c.dom.Element;

public class UpdatePackageXMLSerializer {
	
	private XMLToolkit xmlToolkit;
	
	/**
	 * Creates the XML toolkit once, so every later parse through this serializer reuses it; any
	 * setup failure surfaces here as InitializationException.
	 */
	public UpdatePackageXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}
	
	public Pair<Version, RequiredVersion> parseVersions(File updateXMLFile) throws SerializeException, FileNotFoundException {
		Element root = xmlToolkit.getDocumentRootFromFile(updateXMLFile);
		String requiredVersionString = root.getAttribute("required-version");
		String newVersionString = root.getAttribute("new-version");
		RequiredVersion requiredVersion = RequiredVersion.fromString(requiredVersionString);
		int build = InfoXMLSerializer.parseBuild(root.getAttribute("build"));
		// Wraps the version parsed from the string with the build number, so the new version
		// carries both.
		Version newVersion = new Version(Version.fromString(newVersionString), build);
		// Callers rely on this order: first is the new version, second is the required version.
		return new Pair<Version, RequiredVersion>(newVersion, requiredVersion);
	}

}
