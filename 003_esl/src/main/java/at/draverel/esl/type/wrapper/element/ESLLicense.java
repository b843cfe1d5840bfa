/*
 * Carries a licence as a comment attribute and a Key element. It converts from either a
 * LicenceRecord or a Licence, and converts back with toLicence or toLicenceRecord. The wrap
 * overloads pass a single record or a query result to ESLWrapper.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.type.Licence;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLLicensePagedResult;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "License")
@XmlRootElement(name = "License")
public class ESLLicense
{
    @XmlAttribute(required = true)
    public String Comment;

    @XmlElement(name = "Key", required = true)
    public String Key;

    public static ESLLicense wrap(LicenceRecord licence) throws MappingException
    {
        return ESLWrapper.wrap(licence, LicenceRecord.class, ESLLicense.class);
    }

    public static ESLLicensePagedResult wrap(QueryResult<LicenceRecord> queryResult) throws MappingException
    {
        return ESLWrapper.wrapPaged(queryResult, LicenceRecord.class, ESLLicense.class, ESLLicensePagedResult.class);
    }

    /**
     * fromLicenceRecord and fromLicence read the same two getters, so both produce the same
     * wrapper for equal data.
     */
    public static ESLLicense fromLicenceRecord(LicenceRecord licence)
    {
        ESLLicense paramRet = new ESLLicense();
        paramRet.Comment = licence.getComment();
        paramRet.Key = licence.getLicenceKey();
        return paramRet;
    }

    public static ESLLicense fromLicence(Licence licence)
    {
        ESLLicense paramRet = new ESLLicense();
        paramRet.Comment = licence.getComment();
        paramRet.Key = licence.getLicenceKey();
        return paramRet;
    }

    public static ESLLicense newExample()
    {
        ESLLicense paramRet = new ESLLicense();
        paramRet.Comment = "License for label B3000001";
        paramRet.Key = "LICENCE_KEY_PLACEHOLDER";
        return paramRet;
    }

    /**
     * Builds the licence from the current field values, so fields set after unmarshalling are the
     * ones used.
     */
    public Licence toLicence()
    {
        return new Licence(Comment, Key);
    }

    /**
     * Goes through toLicence, so both conversions stay consistent.
     */
    public LicenceRecord toLicenceRecord()
    {
        return LicenceRecord.fromLicence(toLicence());
    }
}
