/*
 * Registration variant of the reset-style label update. The base class receives a map of
 * registration codes per label along with the label settings. This subclass supplies each label
 * type's registration page, reports that a registration code is required, and returns a filter
 * that keeps only labels with an entry in that map. Version and power status never exclude a
 * label.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.esl.template.DOMTemplateSource;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;

import java.util.Map;

public class RegistrationLabelUpdate extends AbstractResetLabelUpdate
{
    /**
     * Both constructors pass everything straight to the base class; the second one also hands over
     * a template source.
     */
    public RegistrationLabelUpdate(final Map<LabelId, RegistrationCode> registrationCodes, final String serialNumber, final
    String labelType, final String edition,
                                   final int orientation, final boolean proceedIfFailed) throws InitializationException
    {
        super(registrationCodes, serialNumber, labelType, edition, orientation, proceedIfFailed);
    }

    public RegistrationLabelUpdate(final DOMTemplateSource templateSource, final Map<LabelId, RegistrationCode> registrationCodes,
                                   final String serialNumber,

                                   final String labelType, final String edition, final int orientation, final boolean proceedIfFailed)
            throws
            InitializationException
    {
        super(templateSource, registrationCodes, serialNumber, labelType, edition, orientation, proceedIfFailed);
    }

    @Override
    protected Page getPageForLabel(final LabelType labelType)
    {
        // The base class asks for this page per label type; the reset variant answers with the
        // reset page instead.
        return labelType.getRegistrationPage();
    }

    @Override
    public boolean isRegistrationCodeNeeded()
    {
        return true;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        return new LabelFilter()
        {
            @Override
            public boolean isApplicable(final Version version)
            {
                return true;
            }

            @Override
            public boolean isApplicable(final LabelId labelId)
            {
                // The map is looked up each time the filter runs, so a label without a
                // registration code is left out of the update rather than failing later.
                return getRegistrationCodes().containsKey(labelId);
            }

            @Override
            public boolean isApplicable(final PowerStatus powerStatus)
            {
                return true;
            }
        };
    }
}
