/*
 * Locates a template file by a working directory plus a file name and opens it as an XML
 * StreamSource. Each getSource() call opens a new FileInputStream and leaves closing it to the
 * caller. A missing file surfaces as TemplateFileNotFoundException carrying only the file name.
 * The working directory stays available through getWorkingDirectory().
 */
package at.draverel.esl.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.transform.stream.StreamSource;

public class FileTemplateSource implements TemplateSource {
    private final String templateFilename;
    private final File workingDirectory;

    /**
     * Splits a file into its parent directory and name; a bare name has a null parent, which
     * java.io.File resolves like a plain relative path.
     */
    public FileTemplateSource(File templateFile) {
        this(templateFile.getParentFile(), templateFile.getName());
    }

    public FileTemplateSource(final File workingDirectory, final String templateFilename) {
        this.templateFilename = templateFilename;
        this.workingDirectory = workingDirectory;
    }

    public String getTemplateFilename() {
        return this.templateFilename;
    }

    @Override
    public StreamSource getSource() throws TemplateFileNotFoundException {
        try {
            return new StreamSource(new FileInputStream(new File(this.workingDirectory, this.templateFilename)));
        } catch (FileNotFoundException exc) {
            // Reports the bare file name given, not the resolved path.
            throw new TemplateFileNotFoundException(this.templateFilename);
        }
    }

    @Override
    public File getWorkingDirectory() {
        return this.workingDirectory;
    }
}
