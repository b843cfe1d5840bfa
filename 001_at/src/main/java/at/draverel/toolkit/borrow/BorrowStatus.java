/*
 * The three outcomes a BorrowResult reports; NOT_POSSIBLE is its default.
 */
package at.draverel.toolkit.borrow;

public enum BorrowStatus {
    SUCCESS, BORROWED, NOT_POSSIBLE
}
