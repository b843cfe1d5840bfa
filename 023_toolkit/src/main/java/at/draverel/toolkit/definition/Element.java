package at.draverel.toolkit.definition;

import at.draverel.toolkit.options.MissingRequiredOptionException;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Describes all elements which can be contained in a template-file.
 * Every new tag has to extend this class.
 */
public abstract class Element {

	/**
	 * Map with all attributes found of this element
	 */
	private Map<String, Option<?>> options;

	public Element(Map<String, Option<?>> options, boolean ignoreAttributes) throws OptionException {
		this(options, null, ignoreAttributes);
	}

	public Element(Map<String, Option<?>> options) throws OptionException {
		this(options, null, false);
	}

	public Element(Map<String, Option<?>> options, Class<? extends Element> elementClass) throws OptionException {
		this(options, elementClass, false);
	}

	/**
	 * Unless ignoreAttributes is set, every attribute listed for the element class must appear as
	 * a key in options, optional ones included. Required attributes must also hold a non-null
	 * value. The map is stored as given.
	 */
	public Element(Map<String, Option<?>> options, Class<? extends Element> elementClass, boolean ignoreAttributes) throws OptionException {
		/*
		 * Check mandatory parameters
		 */
		if (!ignoreAttributes) {
			// An explicit elementClass makes the check use that class's attribute list instead of
			// the one for the runtime class.
			List<Attribute> attributes = elementClass != null ? getAttributes(elementClass) : getAttributes();
			Collection<Attribute> requiredAttributes = getRequiredAttributes();
			for (Attribute attribute : attributes) {
				if (!options.containsKey(attribute.getKey())) {
					throw new OptionException(String.format("Missing option: %s", attribute.getKey()));
				}
				if (requiredAttributes.contains(attribute) && options.get(attribute.getKey()).get() == null) {
					throw new MissingRequiredOptionException(String.format("Missing required attribute %s", attribute.getKey()), attribute);
				}
			}
		}
		this.options = options;
	}

	protected Map<String, Option<?>> getOptions() {
		return options;
	}

	/**
	 * @return the attributes list of this element used to obtain the data
	 */
	public List<Attribute> getAttributes() {
		return getAttributes(getClass());
	}

	/**
	 * @return the attributes list of the given element class used to obtain the data
	 */
	public List<Attribute> getAttributes(Class<? extends Element> elementClass) {
		// The class must carry a TemplateElementType annotation. Without it, getAnnotation returns
		// null and this call throws a NullPointerException.
		return elementClass.getAnnotation(TemplateElementType.class).type().getAttributeList();
	}

	/**
	 * The required attributes of this element. The constructor checks that they have a value.
	 * Null values may only be used for attributes that are not required.
	 *
	 * @return the collection
	 */
	public abstract Collection<Attribute> getRequiredAttributes();
}
