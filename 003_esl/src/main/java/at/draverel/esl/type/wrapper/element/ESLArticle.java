/*
 * Converts articles between the core Article type and an XML form with the article number as an
 * attribute, GTINs as repeated Gtin elements and values as repeated Field elements. fromArticle
 * builds the wrapper, and fromArticleRecord first turns the record into an Article. wrap maps a
 * query result of Articles into a paged result through ESLWrapper, which finds fromArticle by
 * name. toArticle and toArticleNumber parse the bound values back.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLArticlePagedResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Article")
@XmlRootElement(name = "Article")
public class ESLArticle {

    public static ESLArticlePagedResult wrap(QueryResult<Article> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, Article.class, ESLArticle.class, ESLArticlePagedResult.class);
    }

    public static ESLArticle fromArticleRecord(ArticleRecord articleRecord) {
        return fromArticle(articleRecord.toArticle());
    }

    public static ESLArticle fromArticle(Article article) {
        ESLArticle wrapper = new ESLArticle();
        // GTINs are flattened to longs and each map entry becomes one ESLArticleField; the HashSet
        // keeps one copy of each repeated GTIN.
        wrapper.articleNumber = article.getArticleNumber().toString();
        wrapper.Gtins = new HashSet<Long>();
        wrapper.Fields = new HashSet<ESLArticleField>();
        for (Gtin gtin : article.getGtins()) {
            wrapper.Gtins.add(gtin.toLong());
        }
        for (Map.Entry<String, String> field : article.getValues().entrySet()) {
            wrapper.Fields.add(new ESLArticleField(field.getKey(), field.getValue()));
        }
        return wrapper;
    }

    public static ESLArticle newExample() {
        ESLArticle example = new ESLArticle();
        example.articleNumber = "1234567";
        example.Gtins = new HashSet<Long>();
        example.Fields = new HashSet<ESLArticleField>();
        // The l suffix is needed because these values exceed the int range.
        example.Gtins.add(5449000000996l);
        example.Gtins.add(7610700606681l);
        ESLArticleField nameField = new ESLArticleField();
        nameField.key = "name";
        nameField.value = "Coca Cola";
        example.Fields.add(nameField);
        ESLArticleField descriptionField = new ESLArticleField();
        descriptionField.key = "description";
        descriptionField.value = "Dose 0.33 l";
        example.Fields.add(descriptionField);
        ESLArticleField priceField = new ESLArticleField();
        priceField.key = "price";
        priceField.value = "0.69";
        example.Fields.add(priceField);
        ESLArticleField saleField = new ESLArticleField();
        saleField.key = "sale";
        saleField.value = "1";
        example.Fields.add(saleField);
        return example;
    }

    @XmlAttribute
    public String articleNumber;
    @XmlElement(name = "Gtin")
    public Set<Long> Gtins;
    @XmlElement(name = "Field")
    public Set<ESLArticleField> Fields;

    public Article toArticle() {
        ArticleNumber articleNumber = ArticleNumber.fromString(this.articleNumber);
        Set<Gtin> gtins = new HashSet<Gtin>();
        Map<String, String> fields = new HashMap<String, String>();
        // Absent Gtin or Field elements leave these fields null after unmarshalling, and the
        // article then gets an empty set or map.
        if (Gtins != null)
            for (long gtin : Gtins)
                gtins.add(Gtin.fromLong(gtin));
        // ESLArticleField has no equals, so two fields with the same key both stay in the set;
        // whichever put runs last wins, and HashSet order decides which.
        if (Fields != null)
            for (ESLArticleField field : Fields)
                fields.put(field.key, field.value);
        return new Article(articleNumber, gtins, fields);
    }

    /**
     * Parses only the number, without touching GTINs or fields.
     */
    public ArticleNumber toArticleNumber() {
        return ArticleNumber.fromString(articleNumber);
    }

}
