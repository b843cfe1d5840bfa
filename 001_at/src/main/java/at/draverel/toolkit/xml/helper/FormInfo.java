/*
 * Holds the settings of one form (action, caption, enctype, method and name) together with the
 * file upload fields it contains. Every value is fixed at construction and read back only through
 * getters.
 */
package at.draverel.toolkit.xml.helper;

import java.util.List;

public class FormInfo {

    private final String action;

    private final String caption;

    private final String enctype;

    private final String method;

    private final String name;

    private final List<FileUploadInfo> fileUploadInfos;

    public FormInfo(String action,
                    String caption,
                    String enctype,
                    String method,
                    String name,
                    List<FileUploadInfo> fileUploadInfos) {

        this.action = action;
        this.caption = caption;
        this.enctype = enctype;
        this.method = method;
        this.name = name;
        // The list reference is stored as passed, so later changes made through the caller's list,
        // or through getFileUploadInfos, also show up here.
        this.fileUploadInfos = fileUploadInfos;
    }

    public String getAction() {
        return action;
    }

    public String getCaption() {
        return caption;
    }

    public String getEnctype() {
        return enctype;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public List<FileUploadInfo> getFileUploadInfos() {
        return fileUploadInfos;
    }
}
