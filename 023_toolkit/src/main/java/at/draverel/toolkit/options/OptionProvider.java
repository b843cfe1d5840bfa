/*
 * Gives access to an option container of the type parameter's kind.
 */
package at.draverel.toolkit.options;

public interface OptionProvider<T extends OptionContainer> {

    public T getOptionContainer();

}
