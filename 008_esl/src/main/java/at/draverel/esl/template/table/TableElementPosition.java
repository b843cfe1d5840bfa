/*
 * Classifies an element by its index in a list as first, last, both (when the list has a single
 * element) or inner, so callers can treat edge elements differently.
 */
package at.draverel.esl.template.table;

import java.util.List;

public enum TableElementPosition {

    FIRST,
    INNER,
    LAST,
    FIRST_AND_LAST;

    public boolean isLast() {
        return this.equals(LAST) || this.equals(FIRST_AND_LAST);
    }

    public boolean isFirst() {
        return this.equals(FIRST) || this.equals(FIRST_AND_LAST);
    }

    public boolean isInner() {
        return this.equals(INNER);
    }


    /**
     * The checks run in order, so index 0 in a one-element list becomes FIRST_AND_LAST before
     * FIRST can match. Example: in a list of size 3, indexes 0, 1 and 2 give FIRST, INNER and
     * LAST. Any other index also falls through to INNER.
     */
    public static TableElementPosition getTableElementPosition(int index, List<?> list) {

        if (index == 0 && list.size() == 1) {
            return FIRST_AND_LAST;
        }

        if (index == 0) {
            return FIRST;
        }

        if (index == list.size() - 1) {
            return LAST;
        }

        return INNER;
    }

}
