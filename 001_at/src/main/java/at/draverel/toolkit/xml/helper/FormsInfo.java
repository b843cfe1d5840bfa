/*
 * Wraps a list of form descriptions; the list is kept as given and returned unchanged.
 */
package at.draverel.toolkit.xml.helper;

import java.util.List;

public class FormsInfo {

    private final List<FormInfo> formInfos;

    public FormsInfo(List<FormInfo> formInfos) {
        this.formInfos = formInfos;
    }

    public List<FormInfo> getFormInfos() {
        return formInfos;
    }
}
