/*
 * Reads update-package metadata from the root attributes of an XML document, loaded either from a
 * stream or from a file. Both public overloads only obtain the root element and hand it to the
 * shared private parser. The new version is built from its version string and a separate build
 * number. Device mode and device identifier are optional and stay null when their attributes are
 * absent.
 */
package at.draverel.esl.xml;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.update.UpdatePackageInformation;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.InfoXMLSerializer;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class UpdatePackageXMLSerializer {
	
	private XMLToolkit xmlToolkit;
	
	public UpdatePackageXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();		
	}
	
	public UpdatePackageInformation parsePackageInformation(final InputStream inputStream) throws SerializeException {
		final Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
		return parsePackageInformation(root);				
	}
	public UpdatePackageInformation parsePackageInformation(final File updateXMLFile) 
		throws SerializeException, FileNotFoundException 
	{
		final Element root = xmlToolkit.getDocumentRootFromFile(updateXMLFile);
		return parsePackageInformation(root);
	}
	private UpdatePackageInformation parsePackageInformation(final Element root) {
		final String requiredVersionString = root.getAttribute("required-version");
		final String newVersionString = root.getAttribute("new-version");
		// The required version and the new version are parsed from separate attributes. The build
		// number is joined only to the new version.
		final RequiredVersion requiredVersion = RequiredVersion.fromString(requiredVersionString);
		final int build = InfoXMLSerializer.parseBuild(root.getAttribute("build"));
		final Version newVersion = new Version(Version.fromString(newVersionString), build);
		
		DeviceMode 	deviceMode = null;
		String		deviceIdentifier = null;
		
		// hasAttribute tells an absent attribute apart from an empty one, so only a present
		// attribute is parsed and an absent one leaves null.
		if (root.hasAttribute("device-mode")) {
			// The value is upper-cased and trimmed, so it matches enum constant names without
			// regard to case or surrounding spaces. A name that does not match makes valueOf throw
			// IllegalArgumentException.
			deviceMode = DeviceMode.valueOf(StringUtils.trim(root.getAttribute("device-mode").toUpperCase()));
		} 
		if (root.hasAttribute("device-identifier")) {
			deviceIdentifier = root.getAttribute("device-identifier");
		}
		
		return new UpdatePackageInformation(newVersion, requiredVersion, deviceMode, deviceIdentifier);
	}
}
