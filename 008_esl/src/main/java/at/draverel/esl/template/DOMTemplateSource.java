/*
 * Holds a DOM source together with its working directory exactly as given at construction. Both
 * getters return those same references without copying or null checks.
 */
package at.draverel.esl.template;

import java.io.File;

import javax.xml.transform.dom.DOMSource;

public class DOMTemplateSource implements TemplateSource {

    private final DOMSource source;
    private final File workingDirectory;

    public DOMTemplateSource(File workingDirectory, DOMSource source) {
        this.workingDirectory = workingDirectory;
        this.source = source;
    }

    @Override
    public DOMSource getSource() {
        return source;
    }

    @Override
    public File getWorkingDirectory() {
        return workingDirectory;
    }
}
