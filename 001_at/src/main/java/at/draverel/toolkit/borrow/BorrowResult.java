/*
 * Pairs a BorrowStatus with the borrowed object; the no-argument constructor means NOT_POSSIBLE
 * with a null object. Both fields are set only in the constructors.
 */
package at.draverel.toolkit.borrow;

public class BorrowResult<T> {

    private BorrowStatus status;
    private T borrowed;

    public BorrowResult() {
        this.status = BorrowStatus.NOT_POSSIBLE;
        this.borrowed = null;
    }

    public BorrowResult(BorrowStatus status, T newBorrowed) {
        this.status = status;
        this.borrowed = newBorrowed;
    }

    public BorrowStatus getStatus() {
        return status;
    }

    public T getBorrowed() {
        return borrowed;
    }
}
