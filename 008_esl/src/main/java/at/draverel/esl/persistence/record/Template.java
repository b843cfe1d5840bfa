/*
 * Describes an XSL template file that carries no JPA mapping, and whose file name serves as both
 * identifier and display name. Every role except NONE may only query templates, and toStrings
 * reduces a collection of them to a sorted set of names.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

/**
 * This class represents a template, identified by its file name.
 */
public class Template extends BaseRecord
{
    /**
     * As a whole-string regex this matches names ending in .xsl with at least one character before
     * it: price.xsl matches, but .xsl and price.xslt do not.
     */
    public static final String PATTERN = ".+\\.xsl";

    public static Map<Role, DatasetPermissions> getDatasetPermissions()
    {
        final Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        datasetPermissions.put(Role.SYSTEM, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);

        return datasetPermissions;
    }

    /**
     * Names are sorted in natural order and duplicates collapse, so two templates with the same
     * file name give one entry; a null name would fail in the tree set.
     */
    public static SortedSet<String> toStrings(final Collection<Template> templates)
    {
        return Sets.newTreeSet(Iterables.transform(templates, new Function<Template, String>()
        {
            @Override
            public String apply(Template template)
            {
                return template.getName();
            }
        }));
    }

    private Long id;
    private String templateFilename;

    public Template()
    {}

    public Template(final long id, final String templateFilename)
    {
        this.id = id;
        this.templateFilename = templateFilename;
    }

    @Displayable(name = "Template file", width = 5)
    @Serialize
    public String getTemplateFilename()
    {
        return templateFilename;
    }

    public void setTemplateFilename(String templateFilename)
    {
        this.templateFilename = templateFilename;
    }

    @Serialize
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Both this and getName return the file name, so a template is identified by it rather than by
     * id.
     */
    @Serialize
    public String getIdentifier()
    {
        return this.templateFilename;
    }

    public String getName()
    {
        return this.templateFilename;
    }

}
