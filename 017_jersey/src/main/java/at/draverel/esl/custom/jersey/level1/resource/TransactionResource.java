/*
 * Exposes REST endpoints under /service/transaction that let a client abort a transaction by its
 * numeric id or read its status as XML or JSON. Both methods delegate to the Level1Interface that
 * Jersey injects into the field. Aborting hands it a one-element set of abort requests. The status
 * lookup runs the named query "transaction/status" and wraps the record for serialization.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.TransactionStatusInfo;
import at.draverel.esl.tasks.AbortTransactionRequest;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLTransactionStatusInfo;
import at.draverel.toolkit.xml.SerializeException;

import com.sun.jersey.api.NotFoundException;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("/service/transaction")
@Produces({"application/xml", "application/json"})
public class TransactionResource {
    
    @Context
    private Level1Interface eslInterface;
    
    
    @DELETE
    @Path("{transactionId}")
    public void abortTransaction (@PathParam("transactionId") long transactionId) {
        AbortTransactionRequest request = new AbortTransactionRequest(transactionId);
        // The void return makes JAX-RS answer 204 No Content once abort returns; no result of the
        // abort is reported to the client.
        eslInterface.abort(Collections.singleton(request));
    }

    
    @GET
    @Path("{transactionId}/status")
    public ESLTransactionStatusInfo getTransactionStatus (@PathParam("transactionId") long transactionId) throws DatasetException, SerializeException, MappingException {
        // An id of 0 short-circuits to an empty status record wrapped the same way, so no query
        // runs and no 404 can occur for it.
        if (transactionId == 0) return ESLTransactionStatusInfo.wrap(TransactionStatusInfo.createEmptyTransactionInfo());
        
        DatasetQuery<TransactionStatusInfo, Long> query = eslInterface.getQuery("transaction/status");
        List<TransactionStatusInfo> results = eslInterface.executeQuery(query, QueryRestriction.newUnpagedSearchQuery(Long.class, transactionId)).getRecords();
        // No match raises Jersey's NotFoundException (HTTP 404); when several records match, only
        // the first is returned.
        if (results.size() == 0) throw new NotFoundException();
        TransactionStatusInfo result = results.get(0);

        return ESLTransactionStatusInfo.wrap(result);
    }

}
