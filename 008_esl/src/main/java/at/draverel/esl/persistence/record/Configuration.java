/*
 * Stores one typed setting per unique key in ESL_CONFIGURATION, with its default and its current
 * value side by side. getParsedValue converts the raw value text according to the BasicType, and
 * validate runs that conversion only to see whether it fails. isDefault compares the two raw
 * fields, and filterModified uses it to collect the entries whose value differs from the default.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.authentication.QueryUpdatePermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.BooleanUtils;

@Entity
@Table(name = "ESL_CONFIGURATION")
public class Configuration extends Record {

  public static final String KEY = "CONFIG_KEY";
  public static final String TYPE = "TYPE";
  public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
  public static final String VALUE = "VALUE";

  private String key;
  private BasicType type;
  private String defaultValue;
  private String value;

  public static Map<Role, DatasetPermissions> getDatasetPermissions() {
    Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
    datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
    datasetPermissions.put(Role.ADMIN, QueryUpdatePermissions.INSTANCE);
    datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
    return datasetPermissions;
  }

  /**
   * The matches are copied into a new list, so the result does not change when the source is
   * iterated again.
   */
  public static List<Configuration> filterModified(Iterable<Configuration> records) {
    return Lists.newArrayList(Iterables.filter(records, new Predicate<Configuration>() {
      @Override
      public boolean apply(Configuration entry) {
        return !entry.isDefault();
      }
    }));
  }

  public Configuration() {

  }

  public Configuration(String key, BasicType type, String defaultValue, String value) {
    this.key = key;
    this.type = type;
    this.defaultValue = defaultValue;
    this.value = value;
  }

  @Column(name = KEY, nullable = false, unique = true)
  @Displayable(name = "Name", width = 7, order = 1)
  @Serialize
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  @Column(name = TYPE, nullable = false)
  @Displayable(name = "Type", width = 3, order = 2)
  @Enumerated(EnumType.STRING)
  @Serialize
  public BasicType getType() {
    return type;
  }

  public void setType(BasicType type) {
    this.type = type;
  }

  @Column(name = DEFAULT_VALUE, nullable = true)
  @Displayable(name = "Default", width = 3, order = 3)
  @Serialize
  public String getDefaultValue() {
    // Returns an empty string for a null default while the field itself stays null; getValue
    // behaves the same way.
    return Strings.nullToEmpty(defaultValue);
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  @Column(name = VALUE, nullable = true)
  @Displayable(name = "Value", width = 3, order = 4)
  @Editable
  @Serialize
  public String getValue() {
    return Strings.nullToEmpty(value);
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Works on the raw field, not on getValue, so a null value fails for INTEGER, FLOAT and BOOLEAN
   * but comes back as null for STRING. BOOLEAN accepts exactly "true" or "false" and is
   * case-sensitive, so "True" or "1" raise an error. Any exception during conversion is rethrown
   * as a SerializeException that names the value and the type.
   */
  @Transient
  public Object getParsedValue() throws SerializeException {
    try {
      if (type == BasicType.INTEGER) {
        return Integer.parseInt(value);
      }
      if (type == BasicType.BOOLEAN) {
        return BooleanUtils.toBoolean(value, "true", "false");
      }
      if (type == BasicType.FLOAT) {
        return Float.parseFloat(value);
      }
      if (type == BasicType.STRING) {
        return value;
      }
      throw new SerializeException("Could not convert value '%s' to unknown type %s", new Object[]{value, type.toString()});
    } catch (Exception exc) {
      throw new SerializeException("Could not convert value '%s' to type %s", new Object[]{value, type.toString()});
    }
  }

  /**
   * Fails with the conversion's SerializeException if the value does not fit the type.
   */
  public void validate() throws SerializeException {
    getParsedValue();
  }

  @Override
  @Transient
  public String getName() {
    return key;
  }

  @Transient
  public boolean isDefault() {
    // Compares the raw fields, so two nulls count as default, but a value of "" against a null
    // default counts as modified, even though getValue and getDefaultValue then both return "".
    return Objects.equal(value, defaultValue);
  }

}
