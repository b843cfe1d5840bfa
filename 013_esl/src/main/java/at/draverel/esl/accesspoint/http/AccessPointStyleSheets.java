/*
 * Immutable holder for the three names getStyleSheets chooses: the page stylesheet, the
 * administration stylesheet and the static index file used at handler registration.
 */
package at.draverel.esl.accesspoint.http;

public class AccessPointStyleSheets {

    private final String xsl;
    private final String adminXsl;
    private final String indexFile;

    public AccessPointStyleSheets( String xsl, String adminXsl, String indexFile ) {
        this.xsl = xsl;
        this.adminXsl = adminXsl;
        this.indexFile = indexFile;
    }

    public String getXsl() {
        return xsl;
    }

    public String getAdminXsl() {
        return adminXsl;
    }

    public String getIndexFile() {
        return indexFile;
    }

}
