/*
 * Links one label to an article number and a template name. A label with no article is shown by a
 * matching whose article number is null.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.LabelId;

public class Matching {
    private final LabelId labelId;
    private final ArticleNumber articleNumber;
    private final String template;

    /**
     * Sets both article number and template to null.
     */
    public static Matching newEmptyMatching(final LabelId labelId) {
        return new Matching(labelId, null, null);
    }

    public Matching(final LabelId labelId, final ArticleNumber articleNumber, final String template) {
        this.labelId = labelId;
        this.articleNumber = articleNumber;
        this.template = template;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public ArticleNumber getArticleNumber() {
        return articleNumber;
    }

    /**
     * The article number as stored in a matching record, or null if there is none.
     */
    public String getArticleNumbersString() {
        return articleNumber != null ? articleNumber.toString() : null;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Only the article number is checked, so a matching with a template but no article number also
     * counts as empty.
     */
    public boolean isEmptyMatching() {
        return articleNumber == null;
    }

    @Override
    public String toString() {
        return "Matching [labelId=" + labelId + ", articleNumber=" + articleNumber + ", template=" + template + "]";
    }
}
