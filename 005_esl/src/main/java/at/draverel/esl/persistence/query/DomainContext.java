package at.draverel.esl.persistence.query;

public interface DomainContext {

    /**
     * Returns the domain ID for this context or <code>null</code> if the context is not domain specific.
     *
     * @return The domain ID or <code>null</code>
     */
    String getId();

    /**
     * Returns true if this domain context is domain specific, false otherwise. At this point
     * global domains are not supported and the method will return false for the null domain only.
     *
     * @return true if domain specific, false otherwise.
     */
    boolean isDomainSpecific();

    /**
     * Returns true if this domain context matches another domain context. Two domain contexts <A, B> match
     * if:
     * <ol>
     * <li>A is not domain specific
     * <li>Both are domain specific and A.getId() == B.getId()
     * </ol>
     *
     * @param domainContext The other domain context <B>
     * @return True if the contexts are "equal", false otherwise.
     */
    boolean isInDomain(DomainContext domainContext);

    /**
     * The default domain context that is <b>not</b> domain specific.
     */
    static final DomainContext NO_DOMAIN = new DomainContext() {
        // A null ID marks "no domain", so callers should check isDomainSpecific before using it.
        public String getId() {
            return null;
        }

        public boolean isDomainSpecific() {
            return false;
        }

        // Matches every context, null included, as the contract requires when A is not domain
        // specific.
        public boolean isInDomain(DomainContext domainContext) {
            return true;
        }

        public String toString() {
            return "NO_DOMAIN";
        }
    };
}
