/*
 * Builds reset or registration updates that render an XSL reset template once for each label. For
 * each label, generateTasks builds a LabelInitialization record, serializes it to an XML Document
 * and pairs it with the template and a page in a TemplateXMLTask. It then wraps all the tasks in
 * one LabelConfigurationUpdate. Subclasses supply the page for each label type and decide whether
 * a registration code is required. When a code is required, labels without one are skipped. Either
 * the bundled template or a caller's template is used, and a flag records which one.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelInitialization;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.template.DOMTemplateSource;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.xml.LabelInitializationXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.dom.DOMSource;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractResetLabelUpdate extends AbstractLabelUpdate {

    /**
     * One serializer is kept per instance and reused for every label on every call to
     * generateTasks.
     */
    private final LabelInitializationXMLSerializer serializer = new LabelInitializationXMLSerializer();

    private final DOMTemplateSource templateSource;
    private final String serialNumber;
    private final String labelType;
    private final String edition;
    private final int orientation;

    private final Map<LabelId, RegistrationCode> registrationCodes;

    /**
     * True only when the bundled template was loaded because no template was given; toString and
     * equals both read it.
     */
    private final boolean defaultTemplateSource;

    /**
     * This constructor always uses the bundled template, so isDefaultTemplate returns true.
     */
    public AbstractResetLabelUpdate(Map<LabelId, RegistrationCode> registrationCodes, String serialNumber,
                                    String labelType, String edition, int orientation, boolean proceedIfFailed) throws InitializationException {
        this(loadDefaultResetTemplate(), true, registrationCodes, serialNumber, labelType, edition, orientation,
                proceedIfFailed);
    }

    /**
     * Reads /template/reset.xsl from the classpath and wraps the owner document of its root
     * element in a DOMSource. A SerializeException is rethrown as an InitializationException, so a
     * failed load stops construction.
     */
    private static DOMTemplateSource loadDefaultResetTemplate()
            throws InitializationException {
        try {
            XMLToolkit toolkit = new XMLToolkit();
            Element element = toolkit.getDocumentRootFromInputStream(ResetLabelUpdate.class
                    .getResourceAsStream("/template/reset.xsl"));
            return new DOMTemplateSource(new File(""), new DOMSource(element.getOwnerDocument()));
        } catch (SerializeException exc) {
            throw new InitializationException(exc);
        }
    }

    public AbstractResetLabelUpdate(DOMTemplateSource templateSource, Map<LabelId, RegistrationCode> registrationCodes,
                                    String serialNumber, String labelType, String edition, int orientation,
                                    boolean proceedIfFailed) throws InitializationException {
        // Both checks test the caller's argument. For example, passing null loads the bundled
        // template and sets the flag to true, while passing a template keeps it and sets the flag
        // to false.
        this(templateSource == null ? loadDefaultResetTemplate() : templateSource, templateSource == null,
                registrationCodes, serialNumber, labelType, edition, orientation, proceedIfFailed);
    }

    /**
     * Every public constructor ends here; the flag and the template are always set together so
     * that they agree.
     */
    private AbstractResetLabelUpdate(DOMTemplateSource templateSource, boolean defaultTemplateSource,
                                     Map<LabelId, RegistrationCode> registrationCodes, String serialNumber,
                                     String labelType, String edition, int orientation, boolean proceedIfFfailed) throws InitializationException {
        super(proceedIfFfailed);
        this.defaultTemplateSource = defaultTemplateSource;
        this.templateSource = templateSource;
        this.serialNumber = serialNumber;
        this.labelType = labelType;
        this.edition = edition;
        this.orientation = orientation;
        this.registrationCodes = registrationCodes;
    }

    public DOMTemplateSource getTemplateSource() {
        return templateSource;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLabelType() {
        return labelType;
    }

    public String getEdition() {
        return edition;
    }

    public int getOrientation() {
        return orientation;
    }

    public Map<LabelId, RegistrationCode> getRegistrationCodes() {
        return registrationCodes;
    }

    public boolean isDefaultTemplate() {
        return defaultTemplateSource;
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels,
                                                      SimpleESLServerProcessing processing) {
        Collection<Task> tasks = new ArrayList<Task>();

        for (LabelId label : labels) {
            Page page = getPageForLabel(label.getLabelType());
            LabelInitialization labelInit;
            // When a code is required, a label missing from the code map gets no task. For
            // example, 3 labels with codes for only 2 of them yield 2 tasks.
            if (isRegistrationCodeNeeded()) {
                RegistrationCode code = getRegistrationCodeForLabel(label);
                if (code == null) {
                    continue;
                }
                // The label type name is the configured labelType unless it is null or empty. For
                // example, with "" the name comes from label.getLabelType().getName().
                labelInit =
                        new LabelInitialization(label, code, serialNumber,
                                labelType != null && !labelType.isEmpty() ? labelType : label.getLabelType().getName(),
                                edition, orientation);
            } else {
                // Same record as above but with no registration code; the label type follows the
                // same fallback rule.
                labelInit =
                        new LabelInitialization(label, null, serialNumber,
                                labelType != null && !labelType.isEmpty() ? labelType : label.getLabelType().getName(),
                                edition, orientation);
            }
            Document document = serializer.createRecord(labelInit);

            // Every task gets DEFAULT priority and the same fixed arguments; only the label, the
            // record and the page vary.
            tasks.add(new TemplateXMLTask(label, TaskPriority.DEFAULT, 0, false, templateSource, document, page, false));
        }

        Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
        // The result always holds exactly one update, even when labels is empty or every label was
        // skipped; in those cases its task list is empty.
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    /**
     * Returns null when the map is null or lacks the label, and generateTasks then skips that
     * label.
     */
    private RegistrationCode getRegistrationCodeForLabel(LabelId label) {
        if (registrationCodes != null && registrationCodes.containsKey(label)) {
            return registrationCodes.get(label);
        }
        return null;
    }

    @Override
    public String toString() {
        // For example, a subclass that needs codes and uses the bundled template gives
        // "Registration update with default template".
        String type = isRegistrationCodeNeeded() ? "Registration" : "Reset";
        String template = isDefaultTemplate() ? "default" : "custom";
        return String.format("%s update with %s template", type, template);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractResetLabelUpdate) {
            AbstractResetLabelUpdate other = (AbstractResetLabelUpdate) obj;
            // The registration-code map and the proceed-if-failed flag are not compared, so
            // updates that differ only in those are equal.
            return new EqualsBuilder().append(isDefaultTemplate(), other.isDefaultTemplate())
                    .append(isRegistrationCodeNeeded(), other.isRegistrationCodeNeeded())
                    .append(getTemplateSource(), other.getTemplateSource())
                    .append(getSerialNumber(), other.getSerialNumber()).append(getEdition(), other.getEdition())
                    .append(getOrientation(), other.getOrientation()).append(getLabelType(), other.getLabelType())
                    .isEquals();
        } else {
            return false;
        }

    }

    /**
     * Called once for each label in generateTasks, with that label's own type, whether or not a
     * registration code is needed.
     */
    protected abstract Page getPageForLabel(LabelType labelType);

    /**
     * Selects the generateTasks branch that looks up a code, and the "Registration" or "Reset"
     * word in toString.
     */
    public abstract boolean isRegistrationCodeNeeded();

}
