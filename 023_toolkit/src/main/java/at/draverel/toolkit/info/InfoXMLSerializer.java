/*
 * Turns an info XML stream into an Info: parseXML gets the document root through XMLToolkit, and
 * parseInfoFromXML reads the version, build and required-version attributes from that root
 * element. It then combines version and build into one Version. The build text goes through
 * parseBuild, which is public and static so it can be used without an instance.
 */
package at.draverel.toolkit.info;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class InfoXMLSerializer implements XMLSerializer<Info> {
    private static final String SHORT_REVISION_STRING_PREFIX = "$Rev:";
    private static final String LONG_REVISION_STRING_PREFIX = "$Revision:";
    private static final String REVISION_STRING_SUFFIX = "$";

    private final XMLToolkit xmlToolkit;

    public InfoXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    public Info parseXML(InputStream xmlInputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
        return parseInfoFromXML(root);
    }

    private Info parseInfoFromXML(Element element) throws SerializeException {
        String versionString = element.getAttribute("version");
        String buildString = element.getAttribute("build");
        int build = parseBuild(buildString);
        Version version = new Version(Version.fromString(versionString), build);

        RequiredVersion requiredVersion = RequiredVersion.fromString(element.getAttribute("required-version"));
        return new Info(version, requiredVersion);
    }

    /**
     * Strips revision markers and all whitespace, then parses the rest. For example, "$Revision:
     * 1234 $" becomes " 1234 $", then " 1234 ", then 1234. Text that is still not an integer
     * yields 0, and that includes the empty string DOM returns for a missing attribute.
     */
    public static int parseBuild(String buildString) {
        buildString = StringUtils.remove(buildString, SHORT_REVISION_STRING_PREFIX);
        buildString = StringUtils.remove(buildString, LONG_REVISION_STRING_PREFIX);
        buildString = StringUtils.remove(buildString, REVISION_STRING_SUFFIX);
        buildString = StringUtils.deleteWhitespace(buildString);

        try {
            return Integer.parseInt(buildString);
        } catch (NumberFormatException ignore) {
                return 0;
        }
    }
}
