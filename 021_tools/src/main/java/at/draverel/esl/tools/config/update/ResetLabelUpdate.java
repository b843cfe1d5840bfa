/*
 * Reset variant of the reset-style label update. It answers each label type with its reset page,
 * reports that no registration code is needed, and supplies no label filter.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.template.DOMTemplateSource;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.toolkit.InitializationException;

public class ResetLabelUpdate extends AbstractResetLabelUpdate
{
    public ResetLabelUpdate(final String serialNumber, final String labelType, final String edition,
                            final int orientation, final boolean proceedIfFailed) throws InitializationException
    {
        // Null goes where the registration variant passes its code map, which matches
        // isRegistrationCodeNeeded returning false below.
        super(null, serialNumber, labelType, edition, orientation, proceedIfFailed);
    }

    public ResetLabelUpdate(final DOMTemplateSource templateSource, final String serialNumber, final String labelType,
                            final String edition, final int orientation, final boolean proceedIfFailed) throws
            InitializationException
    {
        // Same as the constructor above, with a template source passed in front.
        super(templateSource, null, serialNumber, labelType, edition, orientation, proceedIfFailed);
    }

    @Override
    protected Page getPageForLabel(final LabelType labelType)
    {
        return labelType.getResetPage();
    }

    @Override
    public boolean isRegistrationCodeNeeded()
    {
        return false;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        return null;
    }
}
