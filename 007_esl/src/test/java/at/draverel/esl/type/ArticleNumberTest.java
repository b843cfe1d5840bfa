/*
 * Checks that ArticleNumber.fromString accepts both GTIN- and EAN-prefixed text, treats both as
 * GTINs, and gives the same long value; the GTIN form's leading zero does not change the number.
 */
package at.draverel.esl.type;

import org.junit.Assert;
import org.junit.Test;

public class ArticleNumberTest {

    @Test
    public void validGtin() {

        ArticleNumber articleNumber = ArticleNumber.fromString("GTIN05449000000996");

        Assert.assertTrue(articleNumber.isGtin());
        Assert.assertEquals(5449000000996L, articleNumber.toGtin().toLong());

    }

    @Test
    public void validEan() {

        ArticleNumber articleNumber = ArticleNumber.fromString("EAN5449000000996");

        Assert.assertTrue(articleNumber.isGtin());
        Assert.assertEquals(5449000000996L, articleNumber.toGtin().toLong());

    }

}
