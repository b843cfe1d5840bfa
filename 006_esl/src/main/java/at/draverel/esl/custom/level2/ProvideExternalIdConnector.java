/*
 * Yields a long external id for a label, with an overload that also receives its matching article
 * numbers.
 */
package at.draverel.esl.custom.level2;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.type.ArticleNumber;

import java.util.Collection;

public interface ProvideExternalIdConnector {
    long provideExternalId( LabelId labelId, Collection<ArticleNumber> matchingArticleNumbers );
    long provideExternalId( LabelId labelId );
}
