/*
 * Computes a single check digit from a string of digits by weighting the sums of alternate digits,
 * either with a radix, weights and modulus given by the caller or with fixed hexadecimal label
 * parameters.
 */
package at.draverel.toolkit.math;

public class ChecksumCalculator {

    /**
     * Digits at indexes 0, 2, 4 and so on are summed into sumOdd and weighted by oddMultiplier;
     * the others go to sumEven and are weighted by evenMultiplier. The outer % turns a zero
     * remainder into 0 rather than modular. Example: "12" with radix 10, even 3, odd 1, modular 10
     * gives sumOdd 1 and sumEven 2, then 2*3+1*1 = 7 and (10-7)%10 = 3, so "3" is returned. A
     * numeric parameter that is not an integer string throws NumberFormatException.
     */
    public static String calculateChecksum(String input,
            String evenMultiplier, String oddMultiplier, String modular,
            String radix) {

        int sumOdd = 0;
        int sumEven = 0;
        int radixInteger = Integer.valueOf(radix);
        int modularInteger = Integer.valueOf(modular);
        int evenMultiplierInteger = Integer.valueOf(evenMultiplier);
        int oddMultiplierInteger = Integer.valueOf(oddMultiplier);

        for (int index = 0; index < input.length(); index++) {
            // A character that is not a digit in the radix yields -1, which is summed as is.
            int digit = Character.digit(input.charAt(index), radixInteger);
            if (index % 2 == 0) {
                sumOdd += digit;
            } else {
                sumEven += digit;
            }
        }

        int result = (modularInteger - (((sumEven * evenMultiplierInteger + sumOdd * oddMultiplierInteger) % modularInteger)))
                % modularInteger;

        return Integer.toString(result, radixInteger);
    }

    public static String calculateChecksumForLabel(String labelIdString) {
        int sumOdd = 0;
        int sumEven = 0;
        int radixInteger = 16;
        int modularInteger = 16;
        int evenMultiplierInteger = 3;
        int oddMultiplierInteger = 1;

        for (int index = 0; index < labelIdString.length(); index++) {
            int digit = Character.digit(labelIdString.charAt(index), radixInteger);
            if (index % 2 == 0) {
                sumOdd += digit;
            } else {
                sumEven += digit;
            }
        }

        // Here the remainder is subtracted from 15, giving one hex digit from 0 to f. Example:
        // "A1" gives sumOdd 10 and sumEven 1, then 1*3+10*1 = 13 and 15-13 = 2, so "2" is
        // returned.
        int result = modularInteger - 1 -
                (((sumEven * evenMultiplierInteger + sumOdd * oddMultiplierInteger) % modularInteger));


        return Integer.toString(result, radixInteger);
    }

}
