/*
 * Immutable set of distinguished-name fields plus a validity period in years, used to build
 * self-signed certificates.
 */
package at.draverel.esl.certificate;

public class CertificateProperties {

    private final String c;
    private final String cn;
    private final String o;
    private final String ou;
    private final String l;
    private final String st;
    private final int validYears;

    public CertificateProperties(String c, String cn, String o, String ou, String l, String st, int validYears) {
        this.c = c;
        this.cn = cn;
        this.o = o;
        this.ou = ou;
        this.l = l;
        this.st = st;

        this.validYears = validYears;
    }

    public String getC() {
        return c;
    }

    public String getCn() {
        return cn;
    }

    public String getO() {
        return o;
    }

    public String getOu() {
        return ou;
    }

    public String getL() {
        return l;
    }

    public String getSt() {
        return st;
    }

    public int getValidYears() {
        return validYears;
    }

    @Override
    public String toString() {
        // The order here differs from the constructor because OU comes last, so the default
        // properties render as "C=AT, CN=<host>, O=Example Organization, L=Exampleville,
        // ST=Example State, OU=None".
        return String.format("C=%s, CN=%s, O=%s, L=%s, ST=%s, OU=%s", getC(), getCn(), getO(), getL(), getSt(), getOu());
    }
}
