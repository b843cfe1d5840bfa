/*
 * Converts persistence and core records into the XML-annotated wrapper types by reflection. Each
 * call looks up a public static factory on the wrapper class named "from" plus the base class's
 * simple name, taking the base type, and invokes it once per element. A single element comes back
 * as it is. A collection comes back as a plain list or inside a list class whose public field
 * "List" holds the elements. A query result comes back as a paged result that also carries the
 * paging figures, and every failure surfaces as a MappingException.
 */
package at.draverel.esl.type.wrapper;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.wrapper.list.ESLPagedResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ESLWrapper {

    public static <B, W> W wrap(B element, Class<B> baseClass, Class<W> wrapperClass) throws MappingException {
        try {
            // For baseClass AccessPointInfo this looks for fromAccessPointInfo(AccessPointInfo);
            // the null receiver in invoke works only because the factory is static.
            Method method = wrapperClass.getMethod("from" + baseClass.getSimpleName(), baseClass);
            W wrappedElement = wrapperClass.cast(method.invoke(null, element));
            return wrappedElement;
        } catch (Exception exc) {
            // Catching Exception folds a missing factory, a failed invoke, a failed cast and a
            // null element or list into one checked MappingException, with the cause kept.
            throw new MappingException(baseClass, exc);
        }
    }
    
    public static <B, W, L> L wrap(Collection<B> list, Class<B> baseClass, Class<W> wrapperClass, Class<L> wrapperListClass) throws MappingException {
        try {
            Method method = wrapperClass.getMethod("from" + baseClass.getSimpleName(), baseClass);
            // The list class needs an accessible no-argument constructor and a public field named
            // exactly "List".
            L wrapperList = wrapperListClass.newInstance();
            Field wrapperListField = wrapperListClass.getField("List");
            List<Object> wrapperListInstance = new ArrayList<Object>();
            // The list is assigned before the loop, so the result object sees every element added
            // below; an empty input leaves it empty.
            wrapperListField.set(wrapperList, wrapperListInstance);
            for (B element : list) {
                W wrappedElement = wrapperClass.cast(method.invoke(null, element));
                wrapperListInstance.add(wrappedElement);
            }
            return wrapperList;
        } catch (Exception exc) {
            throw new MappingException(baseClass, exc);
        }
    }

    public static <B, W> List<W> wrap(Collection<B> list, Class<B> baseClass, Class<W> wrapperClass) throws MappingException {
        try {
            Method method = wrapperClass.getMethod("from" + baseClass.getSimpleName(), baseClass);
            List<W> wrapperList = new ArrayList<W>();
            for (B element : list) {
                W wrappedElement = wrapperClass.cast(method.invoke(null, element));
                wrapperList.add(wrappedElement);
            }
            return wrapperList;
        } catch (Exception exc) {
            throw new MappingException(baseClass, exc);
        }
    }

    public static <B, W, L extends ESLPagedResult> L wrapPaged(QueryResult<B> queryResult, Class<B> baseClass, Class<W> wrapperClass, Class<L> wrapperListClass) throws MappingException {
        try {
            Method method = wrapperClass.getMethod("from" + baseClass.getSimpleName(), baseClass);
            L pagedResult = wrapperListClass.newInstance();
            Field wrapperListField = wrapperListClass.getField("List");
            List<Object> wrapperListInstance = new ArrayList<Object>();
            wrapperListField.set(pagedResult, wrapperListInstance);
            for (B element : queryResult.getRecords()) {
                W wrappedElement = wrapperClass.cast(method.invoke(null, element));
                wrapperListInstance.add(wrappedElement);
            }
            // records is the size of this page, while totalRecords counts across all pages.
            pagedResult.records = queryResult.getRecords().size();
            pagedResult.totalRecords = queryResult.getTotalRecords();
            pagedResult.totalPages = queryResult.getTotalPages();
            pagedResult.page = queryResult.getPage();
            pagedResult.recordsPerPage = queryResult.getRecordsPerPage();
            return pagedResult;
        } catch (Exception exc) {
            throw new MappingException(baseClass, exc);
        }
    }

}
