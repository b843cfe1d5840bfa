/*
 * Declares an empty interface that inherits every ImageRenderingEngine method unchanged.
 */
package at.draverel.esl.template;

import com.welrilix.rendering.ImageRenderingEngine;

public interface InternalImageRenderingEngine extends ImageRenderingEngine {

}
