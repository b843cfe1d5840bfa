/*
 * Defines four auto-scale options as plain enum constants, with ordinals 0 to 3.
 */
package at.draverel.toolkit.definition;

public enum  AutoScale {
    TRUE ,
    FALSE,
    UP,
    DOWN;

}
