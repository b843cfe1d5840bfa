package at.draverel.toolkit;

import java.math.BigDecimal;

/**
 * An amount of money, such as an article's price, kept exactly as a decimal number.
 */
public class Money {

    private final BigDecimal amount;

    /**
     * The text is a plain decimal number, e.g. "12.90"; anything else throws
     * NumberFormatException.
     */
    public Money(String amount) {
        this.amount = new BigDecimal(amount.trim());
    }

    @Override
    public String toString() {
        return amount.toPlainString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Money && amount.compareTo(((Money) other).amount) == 0;
    }

    @Override
    public int hashCode() {
        return amount.stripTrailingZeros().hashCode();
    }
}
