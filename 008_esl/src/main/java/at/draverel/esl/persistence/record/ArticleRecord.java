/*
 * Maps an article to the ESL_ARTICLE table and back. Name, article number and price are columns,
 * GTINs are kept as longs in ESL_ARTICLE_GTIN, and every other article value becomes a key/value
 * row in ESL_CUSTOM_FIELDS. fromArticle and updateFrom split an article's value map by taking out
 * the "name" and "price" keys and keeping the rest as custom fields. toArticle merges them back
 * into one map, and updateFrom uses it to detect whether anything changed before overwriting.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.CustomField;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.toolkit.Money;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ESL_ARTICLE")
public class ArticleRecord extends Record {

  /**
   * Column names used by the mapping annotations below; ARTICLE_RECORD_ID is the join column of
   * both collection tables.
   */
  public static final String NAME = "NAME";
  public static final String ARTICLE_NUMBER = "ARTICLE_NUMBER";
  public static final String PRICE = "PRICE";
  public static final String ARTICLE_RECORD_ID = "ESL_ARTICLE_ID";
  public static final String CUSTOM_FIELDS_KEY = "FIELD_KEY";
  public static final String CUSTOM_FIELDS_VALUE = "FIELD_VALUE";

  public static final String GTIN = "GTIN";

  private String name;
  private String articleNumber;
  private String price;
  private Set<Long> gtins = new HashSet<Long>();
  private Map<String, String> customFields = new HashMap<String, String>();

  /**
   * SYSTEM, ADMIN and USER may all change articles, READONLY may only query, and NONE gets
   * nothing. A new map is built on each call.
   */
  public static Map<Role, DatasetPermissions> getDatasetPermissions() {
    Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
    datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
    datasetPermissions.put(Role.ADMIN, FullPermissions.INSTANCE);
    datasetPermissions.put(Role.USER, FullPermissions.INSTANCE);
    datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
    return datasetPermissions;
  }

  /**
   * Example: values {name: Milk, price: 1.99, color: white} give name Milk, price 1.99 and
   * customFields {color: white}. The value map is copied first, so removing keys leaves the
   * article untouched. A missing name or price key yields null, although both columns are declared
   * nullable = false.
   */
  public static ArticleRecord fromArticle(Article article) {
    Set<Long> gtins = new HashSet<Long>();
    for (Gtin gtin : article.getGtins()) {
      gtins.add(gtin.toLong());
    }
    Map<String, String> values = new HashMap<String, String>(article.getValues());
    String articleNumber = article.getArticleNumber().toString();
    String name = values.remove("name");
    String price = values.remove("price");
    return new ArticleRecord(name, articleNumber, price, gtins, values);
  }

  public static Iterable<ArticleRecord> fromArticles(Iterable<Article> articles) {
    // Iterables.transform returns a lazy view. Each article is converted when the result is
    // iterated, and converted again into new records on every later iteration.
    return Iterables.transform(articles, new Function<Article, ArticleRecord>() {
      @Override
      public ArticleRecord apply(Article article) {
        return fromArticle(article);
      }
    });
  }

  public ArticleRecord() {

  }

  /**
   * Keeps the given set and map themselves, so later changes the caller makes to them show through
   * this record.
   */
  public ArticleRecord(String name, String articleNumber, String price, Set<Long> gtins, Map<String, String> customFields) {
    this.name = name;
    this.articleNumber = articleNumber;
    this.price = price;
    this.gtins = gtins;
    this.customFields = customFields;
  }

  @Override
  @Column(name = NAME, nullable = false)
  @Displayable(name = "Name", width = 5, order = 1)
  @Editable
  @Serialize
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * unique = true allows one row per article number, and getIdentifier returns this value.
   */
  @Column(name = ARTICLE_NUMBER, nullable = false, unique = true)
  @Displayable(name = "Article Number", width = 4, order = 3)
  @Editable
  @Serialize
  public String getArticleNumber() {
    return articleNumber;
  }

  public void setArticleNumber(String articleNumber) {
    this.articleNumber = articleNumber;
  }

  @Column(name = PRICE, nullable = false)
  @Displayable(name = "Price", width = 2, order = 4)
  @UserType(Money.class)
  @Editable
  @Serialize
  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  @ElementCollection(fetch = FetchType.EAGER)
  @CollectionTable(name = "ESL_ARTICLE_GTIN", joinColumns = @JoinColumn(name = ARTICLE_RECORD_ID))
  @Column(name = GTIN)
  @Displayable(name = "GTIN", width = 4, order = 5)
  @Editable
  @Serialize(collectionType = Long.class)
  public Set<Long> getGtins() {
    return gtins;
  }

  public void setGtins(Set<Long> gtins) {
    this.gtins = gtins;
  }

  @Transient
  @CustomField
  @Displayable(name = "Custom", width = 2, order = 100)
  @Editable
  @Serialize
  public String getCustomField(String key) {
    return customFields.get(key);
  }

  public void setCustomField(String key, String value) {
    customFields.put(key, value);
  }

  @ElementCollection(fetch = FetchType.EAGER)
  @CollectionTable(name = "ESL_CUSTOM_FIELDS", joinColumns = @JoinColumn(name = ARTICLE_RECORD_ID))
  @MapKeyColumn(name = CUSTOM_FIELDS_KEY)
  @Column(name = CUSTOM_FIELDS_VALUE)
  public Map<String, String> getCustomFields() {
    return customFields;
  }

  public void setCustomFields(Map<String, String> customFields) {
    this.customFields = customFields;
  }

  @Override
  @Transient
  public String getIdentifier() {
    return articleNumber;
  }

  /**
   * Name and price go in first and the custom fields after, so a custom field keyed "name" or
   * "price", which setCustomField can add, replaces them. With price 1.99 and a custom price of
   * 2.49, the article gets 2.49. Each stored long is turned back into a Gtin.
   */
  @Transient
  public Article toArticle() {
    Set<Gtin> gtins = new HashSet<Gtin>();
    for (Long gtin : this.gtins) {
      gtins.add(Gtin.fromLong(gtin));
    }
    Map<String, String> customFields = new HashMap<String, String>();

    customFields.put("name", name);
    customFields.put("price", price);

    for (Map.Entry<String, String> customField : this.customFields.entrySet()) {
      customFields.put(customField.getKey(), customField.getValue());
    }
    return new Article(ArticleNumber.fromString(articleNumber), gtins, customFields);
  }

  /**
   * Returns false and changes nothing when the article built from this record already equals the
   * given one. Otherwise it replaces name, price, GTINs and custom fields with new collections
   * taken from the article and returns true. The article number is never changed here.
   */
  public boolean updateFrom(Article article) {
    if (toArticle().isEqual(article)) {
      return false;
    }

    Set<Long> gtins = new HashSet<Long>();
    for (Gtin gtin : article.getGtins()) {
      gtins.add(gtin.toLong());
    }

    Map<String, String> values = new HashMap<String, String>(article.getValues());
    String name = values.remove("name");
    String price = values.remove("price");

    setName(name);
    setPrice(price);
    setGtins(gtins);
    setCustomFields(values);

    return true;
  }

}
