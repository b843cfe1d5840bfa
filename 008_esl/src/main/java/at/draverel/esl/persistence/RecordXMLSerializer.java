/*
 * Converts records to and from XML by reflection over getter methods marked with Serialize. At
 * construction it builds a cache from each class to its serializable fields, first for the record
 * class and then for the type of each recursive field. Writing produces a list element named after
 * the class, with one child per record and one child per field. Paged results get an extra
 * PagedResult wrapper that carries the paging numbers. Reading walks the same structure back,
 * creating each record and filling it through its setters. Both directions depend on that cache,
 * so only classes cached in the constructor can be serialized or parsed.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.annotation.CustomField;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.TypeFactory;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecordXMLSerializer<T> {

   static ESLLogger logger = ESLLogger.getLogger(RecordXMLSerializer.class);

   private final XMLToolkit xmlToolkit;
   private final Class<T> recordClass;
   private final boolean singleRecord;
   /**
    * Keyed by exact class; each inner map goes from XML element name to the accessor pair used for
    * that element.
    */
   private final Map<Class<?>, Map<String, GetSetField>> fields = new HashMap<Class<?>, Map<String, GetSetField>>();

   public RecordXMLSerializer(Class<T> recordClass) throws InitializationException {
      this(recordClass, false, null);
   }

   public RecordXMLSerializer(Class<T> recordClass, List<String> customFields) throws InitializationException {
      this(recordClass, false, customFields);
   }

   public RecordXMLSerializer(Class<T> recordClass, boolean singleRecord, List<String> customFields)
         throws InitializationException {
      this.recordClass = recordClass;
      this.singleRecord = singleRecord;

      xmlToolkit = new XMLToolkit();

      // cache fields of the record class at initialization
      Map<String, GetSetField> recordClassFields = getFields(recordClass, customFields);
      fields.put(recordClass, recordClassFields);

      // search for recursive fields and cache them as well
      for (GetSetField field : recordClassFields.values()) {
         // Only the fields of the record class are scanned for recursive types, so caching reaches
         // one level below the record class.
         if (field.isRecursive()) {
            Map<String, GetSetField> recursiveFields = getFields(field.getType(), customFields);
            fields.put(field.getType(), recursiveFields);
         }
      }
   }

   public List<T> parseXML(InputStream inputStream) throws SerializeException {
      Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
      // A paged document is unwrapped to its first element child, the record list, and its paging
      // attributes are ignored here.
      if (root.getNodeName().equals("PagedResult")) {
         NodeList nodes = root.getChildNodes();
         for (int index = 0; index < nodes.getLength(); index++) {
            if (nodes.item(index) instanceof Element) {
               return parseRecords((Element)nodes.item(index));
            }
         }
      }
      return parseRecords(root);
   }

   public QueryResult<T> parsePagedXML(InputStream inputStream) throws SerializeException {
      Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
      if (root.getNodeName().equals("PagedResult")) {

         // DOM returns an empty string for a missing attribute, which parseInt rejects with a
         // NumberFormatException.
         int page = Integer.parseInt(root.getAttribute("page"));
         int recordsPerPage = Integer.parseInt(root.getAttribute("recordsPerPage"));
         int totalRecords = Integer.parseInt(root.getAttribute("totalRecords"));

         List<T> records = null;
         NodeList nodes = root.getChildNodes();
         // If the wrapper holds several element children, each one is parsed in turn and the last
         // result is the one kept.
         for (int index = 0; index < nodes.getLength(); index++) {
            if (nodes.item(index) instanceof Element) {
               records = parseRecords((Element)nodes.item(index));
            }
         }

         return QueryResult.newPagedResult(records, totalRecords, page, recordsPerPage);

      } else {
         // no page information available
         return QueryResult.newUnpagedResult(parseRecords(root));
      }
   }

   public Document toXML(T record) throws SerializeException {
      return toXML(Collections.singleton(record));
   }

   /**
    * Produces only the list element with its count attribute and no record children, for answers
    * that report a number alone.
    */
   public Document toXML(int count) throws SerializeException {
      Document document = xmlToolkit.newDocument();

      // The element name is the simple class name plus a suffix; for example, a class Label gives
      // "LabelList", or "LabelEntry" when singleRecord is set.
      Element element = document.createElement(recordClass.getSimpleName() + (singleRecord ? "Entry" : "List"));
      element.setAttribute("count", Integer.toString(count));

      document.appendChild(element);
      return document;
   }

   public Document toXML(QueryResult<T> queryResult) throws SerializeException {
      if (queryResult.isPagedResults()) {
         Document document = xmlToolkit.newDocument();

         // Of these attributes, parsePagedXML reads back only totalRecords, page and
         // recordsPerPage; records and totalPages are written for the reader's benefit.
         Element pagedResult = document.createElement("PagedResult");
         pagedResult.setAttribute("records", Integer.toString(queryResult.getRecords().size()));
         pagedResult.setAttribute("totalRecords", Integer.toString(queryResult.getTotalRecords()));
         pagedResult.setAttribute("page", Integer.toString(queryResult.getPage()));
         pagedResult.setAttribute("totalPages", Integer.toString(queryResult.getTotalPages()));
         pagedResult.setAttribute("recordsPerPage", Integer.toString(queryResult.getRecordsPerPage()));
         document.appendChild(pagedResult);

         Element list = recordsToXML(document, queryResult.getRecords());
         pagedResult.appendChild(list);

         return document;

      } else {
         return toXML(queryResult.getRecords());
      }
   }

   public Document toXML(Collection<T> records) throws SerializeException {
      Document document = xmlToolkit.newDocument();

      Element list = recordsToXML(document, records);
      document.appendChild(list);

      return document;
   }

   private Element recordsToXML(Document document, Collection<T> records) throws SerializeException {
      Element list = document.createElement(recordClass.getSimpleName() + (singleRecord ? "Entry" : "List"));
      list.setAttribute("count", Integer.toString(records.size()));

      for (T record : records) {
         list.appendChild(recordToXML(document, record));
      }

      return list;
   }

   private Element recordToXML(Document document, Object record) throws SerializeException {
      try {
         Element recordElement = document.createElement(record.getClass().getSimpleName());

         // retrieve values for all fields of type
         for (GetSetField field : fields.get(record.getClass()).values()) {
            Method method = field.getGetMethod();
            Object value = null;

            // Keyed fields are custom fields whose getter takes the custom key as its argument.
            if (field.hasKey()) {
               value = method.invoke(record, field.getKey());
            } else {
               value = method.invoke(record);
            }

            if (value == null) {
               // ignore uninitialized values
               continue;
            }

            // A recursive value is written as a child element named after the field, the name
            // that parseRecord looks up.
            if (field.isRecursive()) {
               Element childElement = recordToXML(document, value);
               // The nested element is first created under its class name and then renamed to the
               // field name, with no namespace.
               recordElement.appendChild(document.renameNode(childElement, null, field.getName()));
            } else {
               Element fieldElement = document.createElement(field.getName());

               // Any collection is written as one Item child per element, each converted to text
               // by TypeFactory.
               if (value instanceof Collection) {
                  Collection<Object> collection = (Collection<Object>)value;
                  for (Object item : collection) {
                     Element itemElement = document.createElement("Item");
                     itemElement.setTextContent(TypeFactory.toString(item));
                     fieldElement.appendChild(itemElement);
                  }
               } else {
                  // simple value
                  fieldElement.setTextContent(TypeFactory.toString(value));
               }

               recordElement.appendChild(fieldElement);
            }
         }

         return recordElement;

      } catch (SecurityException exc) {
         throw new SerializeException(exc);
      } catch (IllegalArgumentException exc) {
         throw new SerializeException(exc);
      } catch (IllegalAccessException exc) {
         throw new SerializeException(exc);
      } catch (InvocationTargetException exc) {
         throw new SerializeException(exc);
      }
   }

   @SuppressWarnings("unchecked")
   private List<T> parseRecords(Element root) throws SerializeException {
      NodeList recordNodes = root.getChildNodes();
      List<T> records = new ArrayList<T>(recordNodes.getLength());
      for (int index = 0; index < recordNodes.getLength(); index++) {
         Node node = recordNodes.item(index);

         if (node instanceof Element) {
            // Text and other non-element nodes, such as whitespace between records, are skipped by
            // the check above.
            Element recordElement = (Element)recordNodes.item(index);

            Object record = parseRecord(recordClass, recordElement);
            records.add(recordClass.cast(record));
         }
      }
      return records;
   }

   private Object parseRecord(Class<?> type, Element recordElement) throws SerializeException {
      try {
         // Class.newInstance needs an accessible no-argument constructor; its failures are wrapped
         // in the catch at the end.
         Object record = type.newInstance();
         NodeList nodeList = recordElement.getChildNodes();

         for (int index = 0; index < nodeList.getLength(); index++) {
            Node node = nodeList.item(index);

            if (node instanceof Element) {
               Element element = (Element)node;

               String fieldName = element.getTagName();
               // Elements with no matching cached field are ignored, so unknown tags do not stop
               // parsing.
               GetSetField field = fields.get(type).get(fieldName);

               if (field != null) {
                  if (field.isRecursive()) {
                     // recursive parse of child records
                     Class<?> childType = field.getType();
                     Object child = parseRecord(childType, element);

                     // A field without a setter is still parsed, and so still validated, but its
                     // value is discarded.
                     if (field.isWriteable()) {
                        Method method = field.getSetMethod();
                        method.invoke(record, child);
                     }
                  } else {
                     Class<?> fieldType = field.getType();
                     Object value = null;

                     // Collection handling applies only when the declared type is exactly Set; its
                     // items are converted with the annotation's collection type.
                     if (fieldType == Set.class) {
                        // special handling for collections
                        Set<Object> set = new HashSet<Object>();
                        // getElementsByTagName matches Item elements at any depth below the field
                        // element, not just its direct children.
                        NodeList itemNodeList = element.getElementsByTagName("Item");
                        for (int itemIndex = 0; itemIndex < itemNodeList.getLength(); itemIndex++) {
                           Element item = (Element)itemNodeList.item(itemIndex);

                           String valueString = item.getTextContent();
                           Object itemValue = TypeFactory.valueOf(field.getCollectionType(), valueString);
                           set.add(itemValue);
                        }

                        value = set;
                     } else {
                        // simple value
                        String valueString = element.getTextContent();
                        value = TypeFactory.valueOf(fieldType, valueString);
                     }

                     if (field.isWriteable()) {
                        Method method = field.getSetMethod();
                        if (field.hasKey()) {
                           method.invoke(record, field.getKey(), value);
                        } else {
                           method.invoke(record, value);
                        }
                     }
                  }
               }
            }
         }

         return record;

      } catch (SerializeException exc) {
         throw exc;
      } catch (Exception exc) {
         throw new SerializeException(exc);
      }
   }

   /**
    * Builds the field map for one class from its public methods, inherited ones included, that
    * carry Serialize and whose names start with "get". The field name is the rest of the method
    * name; for example, getPrice gives "Price". The setter is looked up with the getter's return
    * type as its parameter, and a missing setter leaves the field read-only.
    */
   private Map<String, GetSetField> getFields(Class<?> recordClass, List<String> customFields)
         throws InitializationException {

      Map<String, GetSetField> fields = new TreeMap<String, GetSetField>();
      for (Method method : recordClass.getMethods()) {
         Serialize serializeAnnotation = method.getAnnotation(Serialize.class);
         CustomField customFieldAnnotation = method.getAnnotation(CustomField.class);

         if (serializeAnnotation != null && method.getName().startsWith("get")) {
            String name = method.getName().substring(3);
            Class<?> type = method.getReturnType();
            Class<?> collectionType = serializeAnnotation.collectionType();
            Method setMethod = null;
            boolean recursive = serializeAnnotation.recursive();

            // A custom field getter is expanded into one field per custom key. For example,
            // getAttribute with key "color" gives the element name "Attribute.Color", and its
            // setter must be setAttribute(String, type).
            if (customFieldAnnotation != null) {
               // custom fields are like properties
               for (String customFieldKey : customFields) {
                  String customFieldName = String.format("%s.%s", name, StringUtils.capitalize(customFieldKey));

                  try {
                     setMethod = recordClass.getMethod("set" + name, String.class, type);
                  } catch (NoSuchMethodException ignore) {
                  }

                  GetSetField field = new GetSetField(customFieldName,
                                                      type,
                                                      collectionType,
                                                      method,
                                                      setMethod,
                                                      recursive,
                                                      customFieldKey);
                  fields.put(customFieldName, field);
               }
            } else {
               // standard fields

               try {
                  setMethod = recordClass.getMethod("set" + name, type);
               } catch (NoSuchMethodException ignore) {
               }

               GetSetField field = new GetSetField(name,
                                                   type,
                                                   collectionType,
                                                   method,
                                                   setMethod,
                                                   recursive,
                                                   null);
               fields.put(name, field);
            }
         }
      }
      return fields;
   }

   public static class GetSetField {

      private final String name;
      private final Class<?> type;
      private final Class<?> collectionType;
      private final Method getMethod;
      private final Method setMethod;
      private final boolean recursive;
      private final String key;

      public GetSetField(String name, Class<?> type, Class<?> collectionType, Method getMethod, Method setMethod,
                         boolean recursive, String key) {
         this.name = name;
         this.type = type;
         this.collectionType = collectionType;
         this.getMethod = getMethod;
         this.setMethod = setMethod;
         this.recursive = recursive;
         this.key = key;
      }

      public String getName() {
         return name;
      }

      public Class<?> getType() {
         return type;
      }

      public Class<?> getCollectionType() {
         return collectionType;
      }

      public Method getGetMethod() {
         return getMethod;
      }

      public Method getSetMethod() {
         return setMethod;
      }

      public boolean isReadable() {
         return getMethod != null;
      }

      public boolean isWriteable() {
         return setMethod != null;
      }

      public boolean isRecursive() {
         return recursive;
      }

      public boolean hasKey() {
         return key != null;
      }

      public String getKey() {
         return key;
      }
   }
}
