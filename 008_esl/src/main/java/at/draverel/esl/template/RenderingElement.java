/*
 * Contract for drawing one element into an image limited to the given size.
 */
package at.draverel.esl.template;

public interface RenderingElement
{

	RenderingResult render(int maxWidth, int maxHeight, boolean propagateStatus);

}
