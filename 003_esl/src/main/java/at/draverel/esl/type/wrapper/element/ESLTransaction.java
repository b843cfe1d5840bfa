/*
 * Exposes a transaction as a Transaction element with its numeric id as the only attribute.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.type.Transaction;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Transaction")
@XmlRootElement(name = "Transaction")
public class ESLTransaction
{
    @XmlAttribute
    public long id;

    public static ESLTransaction fromTransaction(Transaction transaction)
    {
        ESLTransaction esl = new ESLTransaction();
        esl.id = transaction.getId();
        return esl;
    }
}
