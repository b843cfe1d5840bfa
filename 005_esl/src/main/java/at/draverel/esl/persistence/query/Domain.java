package at.draverel.esl.persistence.query;

import at.draverel.toolkit.text.DomainParser;

import com.google.common.base.Strings;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Domain-specific context identified by a non-blank ID. Instances are created only through
 * createDomainContext.
 */
public class Domain implements DomainContext {

    private String domain;

    /**
     * Creates a new domain object for a particular domain ID.
     *
     * @param domain The domain ID (trimmed)
     */
    private Domain(String domain) {
        if (!DomainParser.isDomainIdValid(domain)) {
            throw new IllegalArgumentException(String.format("Invalid domain ID %s", domain));
        }
        this.domain = StringUtils.trim(domain);
    }

    public String getId() {
        return domain;
    }

    public boolean isDomainSpecific() {
        return true;
    }

    /**
     * Creates a new domain context object for a particular domain or returns {@link DomainContext#NO_DOMAIN}
     * if the domain ID is empty or null.
     *
     * @param domain The domain ID as string
     * @return A domain context object
     */
    public static DomainContext createDomainContext(String domain) {
        // Null, empty or whitespace-only IDs map to NO_DOMAIN instead of throwing. Any other ID
        // must pass DomainParser validation, or IllegalArgumentException is raised.
        if (Strings.isNullOrEmpty(StringUtils.trim(domain))) {
            return DomainContext.NO_DOMAIN;
        } else {
            return new Domain(domain);
        }
    }

    public boolean isInDomain(DomainContext domainContext) {
        // Always true here, so this matches only an equal Domain. NO_DOMAIN or null gives false.
        if (!isDomainSpecific()) {
            return true;
        }

        return this.equals(domainContext);
    }

    @Override
    public String toString() {
        return getId();
    }

    @Override
    public int hashCode() {
        // Hashes the same ID that equals compares, so equal domains get equal hash codes.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(getId());
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof Domain))
            return false;

        Domain otherDomain = (Domain) obj;
        return new EqualsBuilder()
                .append(domain, otherDomain.domain)
                .isEquals();
    }
}
