/*
 * Lists the problems in the level-one service status, one field per problem keyed by its message
 * with the severity name as value, and shows their count in the title.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.problem.QueryProblem;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.problem.Problem;

import java.util.Collection;

public class ProblemsWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(ProblemsWidget.class);

    private static final String WIDGET_ID = "problems";

    private final Level1Implementation level1;

    private int problemCount;

    public ProblemsWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearFields();
        Collection<Problem> problems = level1.getServiceStatus(UserId.SYSTEM).getProblems();
        // The count is the full collection size, taken before any fields are added.
        problemCount = problems.size();
        for (Problem problem : problems) {
            addField(problem.getMessage(), problem.getSeverity().name());
            if (problem instanceof QueryProblem) {
                // Query problems also get a link to their query result in XML form, made by
                // appending .xml to the query URL.
                addUrl(problem.getMessage(), ((QueryProblem) problem).getQueryUrl() + ".xml");
            }
        }
    }

    @Override
    public String getWidgetTitle() {
        return String.format("%d Problem(s)", problemCount);
    }
}
