package at.draverel.esl.type;

/**
 * A transaction is a process which can be identified by an unique id.
 */
public interface Transaction {

  /**
   * The transaction id
   * 
   * @return the id
   */
  public Long getId();

  /**
   * A single instance of an empty transaction. It serves as a null object.
   */
  public static final Transaction EMPTY_TRANSACTION = new Transaction() {
    // The empty transaction's id is always 0, so it can be told apart by id.
    public Long getId() {
      return 0L;
    }
  };
}
