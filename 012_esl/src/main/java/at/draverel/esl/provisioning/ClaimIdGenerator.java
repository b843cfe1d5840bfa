/*
 * Declares an empty class with no fields or methods.
 */
package at.draverel.esl.provisioning;

public class ClaimIdGenerator {
}
