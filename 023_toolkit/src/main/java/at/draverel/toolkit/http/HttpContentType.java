/*
 * Lists the MIME type strings that are set as Content-Type on response entities.
 */
package at.draverel.toolkit.http;

/**
 * List of common content types.
 */
public enum HttpContentType {
    XML("text/xml"),
    CSS("text/css"),
    HTML("text/html"),
    PLAIN("text/plain"),
    /**
     * The UTF8 variants add an explicit charset parameter to the base type.
     */
    PLAIN_UTF8("text/plain; charset=UTF-8"),
    PNG("image/png"),
    HTML_UTF8("text/html; charset=UTF-8"),
    FORM_URL("application/x-www-form-urlencoded"),
    FORM_MULTIPART("multipart/form-data"),
    ANY("");

    String value;

    HttpContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
