package at.draverel.toolkit;

/**
 * Contract for an address rule that decides whether a given address string matches it.
 */
public interface NetworkAddress {

    boolean isValid(String otherAddress);

}
