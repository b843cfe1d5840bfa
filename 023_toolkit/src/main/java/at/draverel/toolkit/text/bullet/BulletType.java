/*
 * Named bullet styles, each holding the literal marker string that getBullet returns.
 */
package at.draverel.toolkit.text.bullet;

public enum BulletType {

    DISC("\u2022"),
    DASH("-"),
    DOT("."),
    COLON(":"),
    BRACKET(")"),
    DOT_BRACKET(".)"),
    CIRCLE("\u25CB"),
    SQUARE("\u25A0");

    private final String bullet;

    BulletType(String bullet) {
        this.bullet = bullet;
    }

    public String getBullet() {
        return bullet;
    }
}
