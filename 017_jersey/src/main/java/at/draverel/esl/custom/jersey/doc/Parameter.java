/*
 * Holds one documented parameter that cannot change after construction: its name, Java type,
 * whether it is bound to the query, path or request, whether it is required, a type reference flag
 * and its comment text.
 */
package at.draverel.esl.custom.jersey.doc;

public class Parameter {

  public enum ParameterStyle {
    
    QUERY, 
    PATH, 
    REQUEST 
  };

  private final String name;

  private final Class<?> type;

  private final ParameterStyle style;

  private final boolean required;

  private final boolean typeReference;

  private final String comment;

  public Parameter(String name,
                   Class<?> type,
                   ParameterStyle style,
                   boolean required,
                   boolean typeReference,
                   String comment) {
    this.name = name;
    this.type = type;
    this.style = style;
    this.required = required;
    this.typeReference = typeReference;
    this.comment = comment;
  }

  public String getName() {
    return this.name;
  }

  public Class<?> getType() {
    return this.type;
  }

  public ParameterStyle getStyle() {
    return this.style;
  }

  public boolean isRequired() {
    return this.required;
  }

  public boolean hasTypeReference() {
    return this.typeReference;
  }

  public String getComment() {
    return this.comment;
  }

  @Override
  public String toString() {
    // Class.toString adds a kind prefix, so a String query parameter named id prints as "QUERY
    // class java.lang.String id".
    return String.format("%s %s %s", this.style, this.type, this.name);
  }

}
