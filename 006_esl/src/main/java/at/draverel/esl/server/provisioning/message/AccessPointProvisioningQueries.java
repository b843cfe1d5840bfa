/*
 * Keeps track of which access points belong to which problem query, so that each access point id
 * sits under at most one mapped problem at a time. The constructor builds one AccessPointQueryById
 * per mapped problem, plus three discovery queries that are kept apart from that mapping.
 * setProblem and unsetProblem take the lock, find the id's previous problem through the reverse
 * map and remove the id from that query before recording anything new. The discovery queries
 * collect ids through their own add methods and are emptied together by clearDiscoveryRelated;
 * none of these calls takes the lock.
 */
package at.draverel.esl.server.provisioning.message;

import at.draverel.esl.core.problem.ProblemIdentifier;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AccessPointProvisioningQueries {

    /**
     * Holds 11 entries, so a capacity of 16 at the default 0.75 load factor never resizes.
     */
    private final HashMap<ProblemIdentifier, AccessPointQueryById> problemToQueryMapping = new HashMap<>(16);
    /**
     * Reverse index from access point id to its current problem. It lets a later call find the
     * query the id has to be removed from, and with load factor 0.9 it resizes only after 36 ids.
     */
    private final HashMap<Integer, ProblemIdentifier> apIdToProblemMapping = new HashMap<>(40, 0.9f);

    private final AccessPointQueryById authenticationFailedQuery;
    private final AccessPointQueryById apNotAvailableQuery;
    private final AccessPointQueryById discoveryIncompleteQuery;
    /**
     * Guards the two maps and the problem-mapped queries. The three discovery queries are used
     * without it.
     */
    private final Lock lock = new ReentrantLock();

    public AccessPointProvisioningQueries(AccessPointInfoDataset apInfoDataset) {
        problemToQueryMapping.put(ProblemIdentifier.MANUAL_ID_ONLY, new AccessPointQueryById(apInfoDataset, "accesspointinfo/manualidonly"));
        problemToQueryMapping.put(ProblemIdentifier.MANUAL_NOT_DISCOVERED, new AccessPointQueryById(apInfoDataset, "accesspointinfo/manualnotdiscovered"));
        problemToQueryMapping.put(ProblemIdentifier.MANUAL_NOT_VALID, new AccessPointQueryById(apInfoDataset, "accesspointinfo/manualnotvalid"));
        problemToQueryMapping.put(ProblemIdentifier.CENTRALIZED_UPDATE_OK, new AccessPointQueryById(apInfoDataset, "accesspointinfo/centralizedupdateok"));
        problemToQueryMapping.put(ProblemIdentifier.CENTRALIZED_DISABLED, new AccessPointQueryById(apInfoDataset, "accesspointinfo/centralizeddisabled"));
        problemToQueryMapping.put(ProblemIdentifier.CENTRALIZED_UPDATE_FAILED, new AccessPointQueryById(apInfoDataset, "accesspointinfo/centralizedupdatefailed"));
        problemToQueryMapping.put(ProblemIdentifier.CENTRALIZED_UPDATE_NOT_NEEDED, new AccessPointQueryById(apInfoDataset, "accesspointinfo/centralizednotneeded"));
        problemToQueryMapping.put(ProblemIdentifier.CENTRALIZED_NOT_DISCOVERED, new AccessPointQueryById(apInfoDataset, "accesspointinfo/centralizednotdiscovered"));
        problemToQueryMapping.put(ProblemIdentifier.CENTRALIZED_NOT_VALID, new AccessPointQueryById(apInfoDataset, "accesspointinfo/centralizednotvalid"));
        problemToQueryMapping.put(ProblemIdentifier.UNRESOLVABLE, new AccessPointQueryById(apInfoDataset, "accesspointinfo/unresolvable"));
        problemToQueryMapping.put(ProblemIdentifier.INIT_FAILED, new AccessPointQueryById(apInfoDataset, "accesspointinfo/initializationfailed"));

        // discovery-related queries, kept outside the problem mapping
        apNotAvailableQuery = new AccessPointQueryById(apInfoDataset, "accesspointinfo/notavailable");
        authenticationFailedQuery = new AccessPointQueryById(apInfoDataset, "accesspointinfo/accessrefused");
        discoveryIncompleteQuery = new AccessPointQueryById(apInfoDataset, "accesspointinfo/discoveryincomplete");
    }

    /**
     * Only identifiers registered in the constructor resolve here; any other identifier, including
     * the three discovery ones, throws IllegalArgumentException. Callers hold the lock.
     */
    private AccessPointQueryById inner_getQuery(ProblemIdentifier identifier) {
        AccessPointQueryById query = problemToQueryMapping.get(identifier);
        if (query == null) {
            throw new IllegalArgumentException("Problem " + identifier.getIdentifier() + " does not have a matching query.");
        }
        return query;
    }

    /**
     * Does nothing for an id with no recorded problem. Otherwise it removes the id from that
     * problem's query first, and then drops the id from the reverse index.
     */
    private void inner_removeProblem(Integer apId) {
        ProblemIdentifier temp = apIdToProblemMapping.get(apId);
        if (temp != null) {
            AccessPointQueryById query = inner_getQuery(temp);
            query.removeApId(apId);
            apIdToProblemMapping.remove(apId);
        }
    }

    /**
     * The discovery identifiers are checked first and return their query directly. If they reached
     * inner_getQuery, it would throw for them.
     */
    public AccessPointQueryById getQuery(ProblemIdentifier identifier) {
        // special AP-related cases
        if (identifier == ProblemIdentifier.DISCOVERY_INCOMPLETE) {
            return discoveryIncompleteQuery;
        } else if (identifier == ProblemIdentifier.AP_NOT_AVAILABLE) {
            return apNotAvailableQuery;
        } else if (identifier == ProblemIdentifier.AUTHENTICATION_FAILED) {
            return authenticationFailedQuery;
        }
        lock.lock();
        try {
            return inner_getQuery(identifier);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Example: if AP 7 is recorded under MANUAL_NOT_VALID, setProblem(CENTRALIZED_UPDATE_OK, 7)
     * removes 7 from the manualnotvalid query, adds it to the centralizedupdateok query and remaps
     * it. For an unregistered identifier, the old problem is already removed by the time the
     * exception is thrown.
     */
    public void setProblem(ProblemIdentifier identifier, Integer apId) {
        lock.lock();
        try {
            inner_removeProblem(apId);
            AccessPointQueryById query = inner_getQuery(identifier);
            query.addApId(apId);
            apIdToProblemMapping.put(apId, identifier);
        } finally {
            lock.unlock();
        }
    }

    public void unsetProblem(Integer apId) {
        lock.lock();
        try {
            inner_removeProblem(apId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Empties only the three discovery queries. Problem-mapped queries and the reverse index are
     * left as they are.
     */
    public void clearDiscoveryRelated() {
        discoveryIncompleteQuery.removeAllApIds();
        apNotAvailableQuery.removeAllApIds();
        authenticationFailedQuery.removeAllApIds();
    }

    /**
     * Independent of the problem mapping, so the same id can also sit under a mapped problem.
     */
    public void apNotAvailable(Integer apId) {
        apNotAvailableQuery.addApId(apId);
    }

    public void authenticationFailed(Integer apId) {
        authenticationFailedQuery.addApId(apId);
    }

    public void discoveryIncompleteFor(Integer apId) {
        discoveryIncompleteQuery.addApId(apId);
    }
}
