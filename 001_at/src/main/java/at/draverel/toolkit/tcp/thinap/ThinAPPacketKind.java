/*
 * Marks whether a ThinAP packet type is binary or text-based.
 */
package at.draverel.toolkit.tcp.thinap;

public enum ThinAPPacketKind {
    BINARY,
    TEXT
}
