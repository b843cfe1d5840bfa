/*
 * Wraps the id of a task transaction as a serializable element with a single XML attribute, built
 * by fromTransaction.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.type.TaskTransaction;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Transaction")
@XmlRootElement(name = "Transaction")
public class ESLTransaction {

    @XmlAttribute
    public long id;

    public static ESLTransaction fromTransaction(TaskTransaction txn) {
        ESLTransaction esl = new ESLTransaction();
        esl.id = txn.getId();
        return esl;
    }
}
