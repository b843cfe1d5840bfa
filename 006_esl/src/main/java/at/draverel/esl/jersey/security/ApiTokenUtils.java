/*
 * Creates random API tokens from a SecureRandom source.
 */
package at.draverel.esl.jersey.security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ApiTokenUtils
{
    public static String generateNewToken()
    {
        // calculate new pseudo random token
        Random random = new SecureRandom();
        // Draws 130 random bits and prints them in base 32, 5 bits per digit, so a token has at
        // most 26 digits (130 / 5), or fewer when leading bits are zero.
        return new BigInteger(130, random).toString(32);
    }
}
