/*
 * Two-way converter; only reconvert, mapping D back to T, can fail.
 */
package at.draverel.toolkit.options.converter;

public interface Converter<T, D> {

    public T reconvert(D to) throws ConversionException;

    public D convert(T from);

}
