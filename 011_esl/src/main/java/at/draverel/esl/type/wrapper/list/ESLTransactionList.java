/*
 * Converts a collection of task transactions into an XML list of Transaction elements. The items
 * keep the collection's iteration order.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.wrapper.element.ESLTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "TransactionList")
@XmlRootElement(name = "TransactionList")
public class ESLTransactionList {

    @XmlElement(name = "Transaction", required = true)
    public List<ESLTransaction> List;

    /**
     * The list is presized to the collection's size. An empty collection yields an empty list
     * rather than null.
     */
    public static ESLTransactionList fromTransactions(Collection<TaskTransaction> transactions) {
        ESLTransactionList transactionList = new ESLTransactionList();
        transactionList.List = new ArrayList<ESLTransaction>(transactions.size());
        for (TaskTransaction transaction : transactions) {
            transactionList.List.add(ESLTransaction.fromTransaction(transaction));
        }
        return transactionList;
    }

}
