/*
 * Holds three strings describing one file upload field: a caption, a name and a question. All are
 * set once in the constructor and read back through getters.
 */
package at.draverel.toolkit.xml.helper;

public class FileUploadInfo {

    private final String caption;

    private final String name;

    private final String question;

    public FileUploadInfo(String caption,
                          String name,
                          String question) {
        this.caption = caption;
        this.name = name;
        this.question = question;
    }

    public String getCaption() {
        return caption;
    }

    public String getName() {
        return name;
    }

    public String getQuestion() {
        return question;
    }
}
