/*
 * Converts domain transactions into an XML list of Transaction elements, one per input item, kept
 * in the collection's iteration order.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.Transaction;
import at.draverel.esl.type.wrapper.element.ESLTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TransactionList")
@XmlRootElement(name = "TransactionList")
public class ESLTransactionList {

	@XmlElement(name = "Transaction", required = true)
	public List<ESLTransaction> List;


	/**
	 * The list is presized to trs.size(); an empty collection yields an empty list, and a null
	 * collection throws a NullPointerException before any element is converted.
	 */
	public static ESLTransactionList fromTransactions(Collection<Transaction> trs) {
		ESLTransactionList eslTrs = new ESLTransactionList();
		eslTrs.List = new ArrayList<ESLTransaction>(trs.size());
		for (Transaction tr : trs) {
			eslTrs.List.add(ESLTransaction.fromTransaction(tr));
		}

		return eslTrs;
	}

}
