/*
 * Empty marker interface with no methods for implementers to provide.
 */
package at.draverel.esl.template.css;

public interface CSSTemplateRule {
}
