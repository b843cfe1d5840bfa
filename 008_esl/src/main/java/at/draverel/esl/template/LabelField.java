/*
 * Text field for label nodes that never wraps lines and renders its text through a LabelSpanImage.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.LabelSpanImage;
import at.draverel.toolkit.text.LineWrap;

import java.util.Map;

@TemplateElementType(type = TemplateNode.LABEL)
public class LabelField extends TextField
{

	public LabelField(final Map<String, Option<?>> options, final int sizeWithoutBorder) throws OptionException
	{
		super(options, sizeWithoutBorder, LabelField.class, LineWrap.NONE);
	}

	@Override
	protected void createSpanImage(final int maxWidth, final int maxHeight, final boolean propagateStatus)
	{
		// Stores a LabelSpanImage built from the inherited span and alignment, limited to the
		// given maximum width and height, as this field's span image.
		this.spanImage = new LabelSpanImage(this.span, maxWidth, maxHeight, this.alignment, propagateStatus);
	}

}
