/*
 * Marker interface with no methods; T names the serialized type.
 */
package at.draverel.toolkit.xml;

public interface XMLSerializer<T> {
}
