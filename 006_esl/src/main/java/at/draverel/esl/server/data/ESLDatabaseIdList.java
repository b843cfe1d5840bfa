/*
 * JAXB root element holding a list of database identifiers, each serialized as a DatabaseId child
 * element.
 */
package at.draverel.esl.server.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DatabaseIdList")
@XmlRootElement(name = "DatabaseIdList")
public class ESLDatabaseIdList
{
    /**
     * The field must be public and named exactly List, because ZipPackage reads and sets it by
     * that name through reflection.
     */
    @XmlElement(name = "DatabaseId", required = true)
    public List<ESLDatabaseId> List;


    public static ESLDatabaseIdList newExample()
    {
        ESLDatabaseIdList list = new ESLDatabaseIdList();
        list.List = new ArrayList<ESLDatabaseId>();
        list.List.add(ESLDatabaseId.newExample());
        return list;
    }
}
