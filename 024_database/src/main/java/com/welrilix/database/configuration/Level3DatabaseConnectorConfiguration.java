/*
 * Extends the base settings with what the article import needs: the SQL query, a column-to-field
 * mapping, per-field value conversions and a converter class chosen by name. Every value is read
 * through the caller's transaction. The mapping and conversions cover level3's article fields plus
 * "articleNumber" and "gtins". The converter is created by reflection from the mapping and
 * conversions, and getQueryExecutor pairs it with the query to give the executor that
 * DatabaseConnector runs each cycle.
 */
package com.welrilix.database.configuration;

import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.string.Conversion;

import com.google.common.base.Joiner;
import com.welrilix.database.ArticleQueryExecutorManager;
import com.welrilix.database.converter.DatabaseArticleConverter;
import com.welrilix.database.converter.DefaultLevel3ArticleConverter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level3DatabaseConnectorConfiguration extends DatabaseConnectorConfiguration {
    // Configuration properties to read SQL statements
    public static final String CONFIG_ARTICLE_QUERY = CONFIG_PREFIX + "ArticleQuery";

    // Configuration properties to map table fields to article fields
    public static final String CONFIG_ARTICLE_FIELD_MAPPING = CONFIG_PREFIX + "FieldMapping";
    public static final String CONFIG_ARTICLE_CONVERTER_STRATEGY = CONFIG_PREFIX + "ArticleConverter";
    public static final String CONFIG_ARTICLE_CONVERSION = CONFIG_PREFIX + "FieldConversion";
    /**
     * Used when no converter class is configured; any replacement must be a class name that
     * Class.forName can resolve.
     */
    public static final String DEFAULT_ARTICLE_CONVERTER_STRATEGY = DefaultLevel3ArticleConverter.class.getName();

    private final String articleQuery;
    private final ArticleFieldMapping articleFieldMapping;
    private final DatabaseArticleConverter converter;
    private final Map<String, Conversion> conversions;

    public Level3DatabaseConnectorConfiguration(final Level3Interface level3, final PluginConfiguration configuration,
            final Transaction<?> transaction) throws DatasetException, InitializationException {
        // parseArticleFieldMapping must be static because it is evaluated as an argument to
        // this(...), before the instance exists; the query, mapping and converter name are
        // therefore read before the base class reads its own settings.
        this(level3, configuration, transaction, configuration.getString(CONFIG_ARTICLE_QUERY, null, transaction),
                parseArticleFieldMapping(level3, configuration, transaction), configuration.getString(
                CONFIG_ARTICLE_CONVERTER_STRATEGY, DEFAULT_ARTICLE_CONVERTER_STRATEGY, transaction));
    }

    public Level3DatabaseConnectorConfiguration(final Level3Interface level3,
            final PluginConfiguration configuration, final Transaction<?> transaction, final String articleQuery,
            final ArticleFieldMapping articleFieldMapping, final String converterStrategy)
            throws DatasetException, InitializationException {
        // Conversions are loaded before createConverter because the converter's constructor
        // receives them.
        super(configuration, transaction);
        this.articleQuery = articleQuery;
        this.articleFieldMapping = articleFieldMapping;
        this.conversions = loadFieldConversions(level3, configuration, transaction);
        this.converter = createConverter(articleFieldMapping, conversions, converterStrategy);
    }

    /**
     * The class must have a public constructor taking (ArticleFieldMapping, Map). A missing class,
     * a missing constructor, a constructor that throws, or a class that is not a
     * DatabaseArticleConverter all surface as InitializationException, since the unchecked cast is
     * only checked by the cast on the created instance.
     */
    @SuppressWarnings("unchecked")
    private DatabaseArticleConverter createConverter(final ArticleFieldMapping articleFieldMapping,
            final Map<String, Conversion> conversions, final String converterStrategy) throws InitializationException {
        DatabaseArticleConverter result;
        try {
            final Class<DatabaseArticleConverter> converterClass =
                    (Class<DatabaseArticleConverter>) Class.forName(converterStrategy);
            final Constructor<?> constructor = converterClass.getConstructor(ArticleFieldMapping.class, Map.class);
            result = (DatabaseArticleConverter) constructor.newInstance(articleFieldMapping, conversions);
        } catch (final Exception exc) {
            throw new InitializationException(exc);
        }
        return result;
    }

    /**
     * A missing or empty setting gives Conversion.DEFAULT. A field is left out of the map only
     * when Conversion.fromString returns null for its string, and duplicate field names collapse
     * to one entry.
     */
    private Map<String, Conversion> loadFieldConversions(final Level3Interface level3,
            final PluginConfiguration configuration, final Transaction<?> transaction) throws DatasetException {
        // The field list is copied into a new list so the two extra names can be appended without
        // changing the list level3 returned.
        List<String> articleFields = new ArrayList<>(level3.getArticleFields());
        articleFields.add("articleNumber");
        articleFields.add("gtins");
        final Map<String, Conversion> conversions = new HashMap<>();

        for (final String articleField : articleFields) {
            final String conversionString =
                    configuration.getString(String.format("%s.%s", CONFIG_ARTICLE_CONVERSION, articleField), null, transaction);
            final Conversion conversion;
            if (conversionString != null && !conversionString.isEmpty()) {
                conversion = Conversion.fromString(conversionString);
            } else {
                conversion = Conversion.DEFAULT;
            }
            if (conversion != null) {
                conversions.put(articleField, conversion);
            }
        }

        return conversions;
    }

    /**
     * The map is keyed the opposite way to the settings: "pluginDbFieldMapping.articleNumber" set
     * to "ART_NO" yields the entry "ART_NO" to "articleNumber" and an article key of "ART_NO". If
     * two fields name the same column, the later field in list order replaces the earlier one.
     * Because "articleNumber" and "gtins" are always appended and mappingValue is never null after
     * the fallback, both keys passed to ArticleFieldMapping are never null.
     */
    private static ArticleFieldMapping parseArticleFieldMapping(final Level3Interface level3,
            final PluginConfiguration configuration, final Transaction<?> transaction) throws DatasetException {
        List<String> articleFields = new ArrayList<>(level3.getArticleFields());
        articleFields.add("articleNumber");
        articleFields.add("gtins");
        final Map<String, String> mappings = new HashMap<>();
        String gtinKey = null;
        String articleNumberKey = null;

        for (final String articleField : articleFields) {
            // Default to the article field name itself
            String mappingValue =
                    configuration.getString(String.format("%s.%s", CONFIG_ARTICLE_FIELD_MAPPING, articleField),
                            articleField, transaction);
            // Also covers a stored empty string or a null result, falling back to the field name
            // in both cases.
            mappingValue = (mappingValue != null && !mappingValue.isEmpty()) ? mappingValue : articleField;
            mappings.put(mappingValue, articleField);

            if (articleField.equals("articleNumber")) {
                articleNumberKey = mappingValue;
            }
            if (articleField.equals("gtins")) {
                gtinKey = mappingValue;
            }
        }
        return new ArticleFieldMapping(articleNumberKey, gtinKey, mappings);
    }

    public String getArticleQuery() {
        return articleQuery;
    }

    public ArticleFieldMapping getArticleFieldMapping() {
        return articleFieldMapping;
    }

    /**
     * Builds a fresh executor on each call; all executors share the one converter created at
     * construction.
     */
    public ArticleQueryExecutorManager getQueryExecutor() {
        return new ArticleQueryExecutorManager(getArticleQuery(), getConverter());
    }

    public DatabaseArticleConverter getConverter() {
        return converter;
    }

    public Map<String, Conversion> getConversions() {
        return conversions;
    }

    /**
     * Produces the multi-line summary that DatabaseConnector logs at startup; the converter
     * appears by its class name, and the mapping and conversions as comma-separated key=value
     * pairs.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(String.format("reloadSeconds = %s%n", getReloadInterval().toString()));
        builder.append(String.format("databaseConfigurationFile = %s%n", getDatabaseConfigurationFile()));
        builder.append(String.format("articleQuery = %s%n", getArticleQuery()));
        builder.append(String.format("articleConverter = %s%n", converter.getClass().getName()));
        builder.append(String.format("fieldMapping = %s%n", getArticleFieldMapping().toString()));
        builder.append(String.format("fieldConversions = %s", Joiner.on(", ").withKeyValueSeparator("=")
                .join(getConversions())));
        return builder.toString();
    }
}
