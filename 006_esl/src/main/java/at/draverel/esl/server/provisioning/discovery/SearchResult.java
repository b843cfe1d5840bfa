/*
 * Collects the outcome of one discovery search: a success flag that starts true and that only
 * error() can clear, plus the config holders added in call order.
 */
package at.draverel.esl.server.provisioning.discovery;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;

import java.util.LinkedList;
import java.util.List;

public class SearchResult {

    private boolean success;
    private List<BaseExtConfigHolder> configs;

    public SearchResult() {
        success = true;
        configs = new LinkedList<BaseExtConfigHolder>();
    }

    public boolean wasSuccessful() {
        return success;
    }

    public void error() {
        success = false;
    }

    public void add(BaseExtConfigHolder config) {
        configs.add(config);
    }

    /**
     * Returns the internal list itself, so callers see later add() calls and their own changes
     * reach this result.
     */
    public List<BaseExtConfigHolder> foundAccessPoints() {
        return configs;
    }

}
