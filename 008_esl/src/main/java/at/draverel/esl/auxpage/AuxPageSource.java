/*
 * Exposes a page's one-byte revision alongside its raw byte data.
 */
package at.draverel.esl.auxpage;

public interface AuxPageSource {

    byte getRevision();

    byte[] getData();
}
