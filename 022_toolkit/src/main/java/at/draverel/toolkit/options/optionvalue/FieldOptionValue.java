package at.draverel.toolkit.options.optionvalue;

/**
 * An option value held in a plain field, for options that are not backed by a document.
 *
 * @param <T>
 *            the type of the option
 */
public class FieldOptionValue<T> implements OptionValue<T> {

    private T value;

    @Override
    public void set(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

}
