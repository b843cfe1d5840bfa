package at.draverel.esl.template;

import at.draverel.Pair;
import at.draverel.esl.template.css.CSSInterpreter;
import at.draverel.esl.template.table.TableDataField;
import at.draverel.esl.template.table.TableField;
import at.draverel.esl.template.table.TableRowField;
import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.TemplateDefinitionTree;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.DitheringThreshold;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.string.CustomStringTokenizer;
import at.draverel.toolkit.text.LineWrap;
import at.draverel.toolkit.text.ListElement;
import at.draverel.toolkit.text.ListItem;
import at.draverel.toolkit.text.OrderedListElement;
import at.draverel.toolkit.text.SingleLineSpan;
import at.draverel.toolkit.text.SingleLineWord;
import at.draverel.toolkit.text.Span;
import at.draverel.toolkit.text.TextElement;
import at.draverel.toolkit.text.UnorderedListElement;
import at.draverel.toolkit.text.Word;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serializer class for image xml files.
 */
public class ImageXMLSerializer implements XMLSerializer<ImageTemplate> {
	
	static ESLLogger logger = ESLLogger.getLogger(ImageXMLSerializer.class);
	
	private static final String XSD = "image.xsd";
	
	private final XMLToolkit xmlToolkit;
	
	private final CustomStringTokenizer customStringTokenizer;
	
	/**
	 * Contains the number of occurrences for a {@link TemplateNode}
	 */
	private Map<TemplateNode, Integer> templateNodeCounts = new HashMap<>();
	
	/**
	 * Used for CSS Interpretation
	 */
	private CSSInterpreter cssInterpreter;
	
	/**
	 * Constructor of this class.
	 * 
	 * @throws InitializationException
	 */
	public ImageXMLSerializer() throws InitializationException {
		this(false);
	}
	
	/**
	 * With secureProcessing, templates and records may not pull in external entities.
	 */
	public ImageXMLSerializer(boolean secureProcessing) throws InitializationException {
		// The toolkit is bound to the image schema used for this serializer's documents.
		xmlToolkit = new XMLToolkit(XSD, secureProcessing);
		customStringTokenizer = new CustomStringTokenizer();
		cssInterpreter = new CSSInterpreter();
	}
	
	public DOMSource transformTemplate(Source xsltSource, Source xmlSource) throws SerializeException {
		DOMResult result = new DOMResult();
		xmlToolkit.transform(xsltSource, xmlSource, result);
		return new DOMSource(result.getNode());
	}
	
	public ImageTemplate parseImage(File workingDirectory, DOMSource imageSource) throws SerializeException, ImageRenderingException {
		// Without a status object, recoverable errors reach only the debug log.
		return this.parseImage(workingDirectory, imageSource, null);
	}
	
	public ImageTemplate parseImage(File workingDirectory, DOMSource imageSource, ExecutionStatus executionStatus) throws SerializeException, ImageRenderingException {
		Element root = xmlToolkit.getDocumentRoot(imageSource);
		return this.parseImage(root, workingDirectory, executionStatus);
	}
	
	public ImageTemplate parseImage(Element root, File workingDirectory, ExecutionStatus executionStatus) throws SerializeException, ImageRenderingException {
		// A source without a document element cannot be parsed at all.
		if (root == null) {
			throw new SerializeException("Document cannot be empty");
		}
		// The counts live in a field, so they must be reset for every document. This also means
		// one instance can run only one parse at a time.
		templateNodeCounts.clear();
		//Iterate through all xml elements and store them in the tree
		TemplateDefinitionTree.TemplateDefinitionNode rootTemplateNode = TemplateDefinitionTree.getTree().getRoot();
		//Parse the options for the root, the root has all parent options
		Pair<Map<String, Option<?>>, Map<String, Option<?>>> parentOptions = parseOptions(rootTemplateNode.getTemplateNode(), root, new HashMap<>(), executionStatus);
		//Create the tree containing the definition and the root node
		TemplateTree templateTree = new TemplateTree(new TemplateTreeNode(TemplateNode.ROOT_IMAGE, parentOptions.getFirst(), null, root));
		//Parse the child nodes
		NodeList childNodes = root.getChildNodes();
		for (int nodeIndex = 0; nodeIndex < childNodes.getLength(); nodeIndex++) {
			// Only element nodes are considered at the root level. Text and comment nodes between
			// the elements are ignored.
			if (childNodes.item(nodeIndex).getNodeType() == Node.ELEMENT_NODE) {
				//Parse the whole tree structure of children
				for (int i = 0; i < rootTemplateNode.getChilds().size(); i++) {
					TemplateDefinitionTree.TemplateDefinitionNode childDefinitionNode = rootTemplateNode.getChilds().get(i);
					// A child element is matched to its definition by node name. An element with
					// no matching definition is skipped together with its subtree.
					if (childDefinitionNode.getTemplateNode().getKey().equals(childNodes.item(nodeIndex).getNodeName())) {
						parseChilds(childDefinitionNode, (Element) childNodes.item(nodeIndex), parentOptions.getSecond(), templateTree.getRoot(), executionStatus);
					}
				}
			}
		}
		// CSS changes option values on the finished tree. So it has to run after every child is
		// parsed and before parseImageTemplate reads the options.
		applyCSS(root, templateTree, workingDirectory, executionStatus);
		//parse the template from a tree structure
		try {
			return parseImageTemplate(templateTree, workingDirectory, executionStatus);
		} catch(OptionException exc) {
			throw new ImageRenderingException(exc);
		}
	}

	private ImageTemplate parseImageTemplate(TemplateTree templateTree, File workingDirectory, ExecutionStatus executionStatus) throws OptionException {
		List<Field> fields = new ArrayList<>();
		List<DrawingElement> drawingElements = new ArrayList<>();
		Map<String, Option<?>> rootOptions = templateTree.getRoot().getOptions();
		// Width and height are mandatory; without either, no template is built and an
		// OptionException is thrown.
		if (rootOptions.get(Attribute.WIDTH.getKey()).get() != null && rootOptions.get(Attribute.HEIGHT.getKey()).get() != null) {
			//parse root options
			int width = (Integer) rootOptions.get(Attribute.WIDTH.getKey()).get();
			int height = (Integer) rootOptions.get(Attribute.HEIGHT.getKey()).get();
			// These casts unbox, so rotation, invert, colors and dithering must carry a value at
			// this point. Their absence is not checked the way width and height are.
			int rotation = (Integer) rootOptions.get(Attribute.ROTATION.getKey()).get();
			boolean invert = (Boolean) rootOptions.get(Attribute.INVERT.getKey()).get();
			Color backgroundColor = (Color) rootOptions.get(Attribute.BACKGROUND_COLOR.getKey()).get();
			String backgroundImagePath = rootOptions.get(Attribute.BACKGROUND_IMAGE.getKey()).get() != null ? (String) rootOptions.get(Attribute.BACKGROUND_IMAGE.getKey()).get() : null;
			Integer clipWidth = (Integer) rootOptions.get(Attribute.CLIP_WIDTH.getKey()).get();
			Integer clipHeight = (Integer) rootOptions.get(Attribute.CLIP_HEIGHT.getKey()).get();
			Integer clipX = (Integer) rootOptions.get(Attribute.CLIP_X.getKey()).get();
			Integer clipY = (Integer) rootOptions.get(Attribute.CLIP_Y.getKey()).get();
			boolean useColors = (Boolean) rootOptions.get(Attribute.COLORS.getKey()).get();
			boolean ditheringEnabled = (Boolean) rootOptions.get(Attribute.DITHERING.getKey()).get();
			DitheringThreshold ditheringThreshold = rootOptions.get(Attribute.DITHERING_THRESHOLD.getKey()).get() != null ? (DitheringThreshold) rootOptions.get(Attribute.DITHERING_THRESHOLD.getKey()).get() : null;
			//create rectangle for clipping
			Rectangle clippingRegion = null;
			// Clipping is used only when all four values are set; a partial set means no clipping.
			if (clipWidth != null && clipHeight != null && clipX != null && clipY != null) {
				clippingRegion = new Rectangle(clipX, clipY, clipWidth, clipHeight);
			}
			//parse fields
			if (backgroundImagePath != null) {
				// A relative path is resolved against the working directory; FilenameUtils.concat
				// returns an absolute path as it is.
				backgroundImagePath = FilenameUtils.concat(workingDirectory.getAbsolutePath(), backgroundImagePath);
			}
			File backgroundImageFile = ((backgroundImagePath != null) ? new File(backgroundImagePath) : null);
			// The counter counts every root child, drawing elements included. With the children
			// rect, field, field, a failure in the second field is reported as id 2.
			int currentField = 0;
			for (TemplateTreeNode treeNode : templateTree.getRoot().getChilds()) {
				try {
					if (treeNode.getTemplateNode().equals(TemplateNode.FIELD)) {
						fields.add(parseField(null, treeNode, workingDirectory, width, height, executionStatus));
					} else if (treeNode.getTemplateNode().equals(TemplateNode.LINE)) {
						drawingElements.add(parseLine(treeNode));
					} else if (treeNode.getTemplateNode().equals(TemplateNode.RECT)) {
						drawingElements.add(parseRect(treeNode));
					} else if (treeNode.getTemplateNode().equals(TemplateNode.TRIANGLE)) {
						drawingElements.add(parseTriangle(treeNode));
					} else if (treeNode.getTemplateNode().equals(TemplateNode.ELLIPSE)) {
						drawingElements.add(parseEllipse(treeNode));
					} else if(treeNode.getTemplateNode().equals(TemplateNode.POLYGON)) {
						drawingElements.add(parsePolygon(treeNode));
					}
				} catch(OptionException exc) {
					// The position is attached so the caller can tell which root child failed.
					exc.setFieldId(currentField);
					throw exc;
				}
				currentField++;
			}
			//return image template
			return new ImageTemplate(templateTree, backgroundColor, backgroundImageFile, width, height, rotation, 
					clippingRegion, invert, useColors, ditheringEnabled, ditheringThreshold, fields, drawingElements);
		} else {
			//image without width or height is not possible
			throw new OptionException("Attributes width and height have to be set in root image");
		}
	}
	
	/**
	 * Apply css to image.
	 * 
	 * @param root
	 * @param templateTree
	 * @param workingDirectory
	 * @param executionStatus
	 */
	private void applyCSS(Element root, TemplateTree templateTree, File workingDirectory, ExecutionStatus executionStatus) {
		// getElementsByTagName searches all descendants, so css elements at any depth are applied
		// in document order.
		NodeList cssNodeList = root.getElementsByTagName("css");
		if (cssNodeList.getLength() > 0) {
			for (int index = 0; index < cssNodeList.getLength(); index++) {
				Element cssElement = (Element) cssNodeList.item(index);
				if (cssElement.hasAttribute("href")) {
					try {
						cssInterpreter.interpret(templateTree, FilenameUtils.concat(workingDirectory.getAbsolutePath(), cssElement.getAttribute("href")));
					} catch (FileNotFoundException exc) {
						// The warning and the stack trace are logged only at debug level. A
						// missing CSS file never stops rendering.
						if (logger.isDebugEnabled()) {
							logger.warn("Cannot find referenced CSS file in %s", workingDirectory.getAbsolutePath());
							logger.logException(exc);
						}
						if (executionStatus != null) {
							executionStatus.addElement(new ExceptionElement(exc));
						}
					} catch (IOException exc) {
						if (logger.isDebugEnabled()) {
							logger.warn("Exception during loading css file in %s", workingDirectory.getAbsolutePath());
							logger.logException(exc);
						}
						if (executionStatus != null) {
							executionStatus.addElement(new ExceptionElement(exc));
						}
					}
				}
			}
			// Inherited values are pushed down again so CSS changes on a parent reach its
			// children. This runs only when the document has at least one css element.
			try {
				templateTree.propagateOptions();
			} catch (OptionException exc) {
				if (logger.isDebugEnabled()) {
					logger.warn("Error propagating options after CSS interpretation.");
					logger.logException(exc);
				}
				if (executionStatus != null) {
					executionStatus.addElement(new ExceptionElement(exc));
				}
			}
		}
	}
	
	/**
	 * Parse Triangle element.
	 * 
	 * @param treeNode
	 * @return {@link Triangle}
	 * @throws OptionException
	 */
	private Triangle parseTriangle(TemplateTreeNode treeNode) throws OptionException {
		return createTriangle(treeNode.getOptions());
	}
	
	/**
	 * Parse Rect element.
	 * 
	 * @param treeNode
	 * @return {@link Rect}
	 * @throws OptionException
	 */
	private Rect parseRect(TemplateTreeNode treeNode) throws OptionException {
		return createRect(treeNode.getOptions());
	}
	
	/**
	 * Parse Line element.
	 * 
	 * @param treeNode
	 * @return {@link Line}
	 * @throws OptionException
	 */
	private Line parseLine(TemplateTreeNode treeNode) throws OptionException {
		return createLine(treeNode.getOptions());
	}
	
	/**
	 * Parse Ellipse element.
	 * 
	 * @param treeNode
	 * @return {@link Ellipse}
	 * @throws OptionException
	 */
	private Ellipse parseEllipse(TemplateTreeNode treeNode) throws OptionException {
		return createEllipse(treeNode.getOptions());
	}
	
	/**
	 * Parse Polygon element.
	 * 
	 * @param treeNode
	 * @return {@link PolygonElement}
	 * @throws OptionException
	 */
	private PolygonElement parsePolygon(TemplateTreeNode treeNode) throws OptionException {
		return createPolygon(treeNode.getOptions());
	}
	
	/**
	 * Parse Field element.
	 * 
	 * @param parentField
	 * @param treeNode
	 * @param workingDirectory
	 * @param width
	 * @param height
	 * @param executionStatus
	 * @return {@link Field}
	 * @throws OptionException
	 */
	private Field parseField(Field parentField, TemplateTreeNode treeNode, File workingDirectory, int width, int height, ExecutionStatus executionStatus) throws OptionException {
		//parse normal field
		Map<String, Option<?>> fieldOptions = treeNode.getOptions();
		RenderingElement renderingElement = null;
		Field field = new Field(parentField, fieldOptions);
		//add elements to field
		for (TemplateTreeNode templateTreeNode : treeNode.getChilds()) {
			// Only the first child that produces a rendering element counts. Drawing elements and
			// nested fields are still collected from every child.
			if (renderingElement == null) {
				//parse image field
				if (templateTreeNode.getTemplateNode().equals(TemplateNode.IMAGE)) {
					renderingElement = parseImageField(templateTreeNode.getOptions(), workingDirectory);
				} else {
					if (templateTreeNode.getTemplateNode().equals(TemplateNode.TEXT) || templateTreeNode.getTemplateNode().equals(TemplateNode.LABEL)) {
						//parse text fields
						renderingElement = parseTextFields(width, height, treeNode, workingDirectory);
					} else if (templateTreeNode.getTemplateNode().equals(TemplateNode.TABLE)) {
						//parse tables
						renderingElement = parseTableField(templateTreeNode, width, height, workingDirectory);
					} else if (templateTreeNode.getTemplateNode().equals(TemplateNode.BARCODE)) {
						//parse barcode fields
						try {
							// A BarcodeException only drops the barcode and leaves the field
							// without a rendering element. An OptionException from a missing or
							// unknown type still aborts the parse.
							renderingElement = parseBarcodeField(templateTreeNode);
						} catch(BarcodeException exc) {
							//ignore barcode field if some error occured while parsing
							logger.logException(exc);
						}
					}
				}
			}
			if (templateTreeNode.getTemplateNode().equals(TemplateNode.LINE)) {
				field.addDrawingElement(parseLine(templateTreeNode));
			} else if (templateTreeNode.getTemplateNode().equals(TemplateNode.RECT)) {
				field.addDrawingElement(parseRect(templateTreeNode));
			} else if (templateTreeNode.getTemplateNode().equals(TemplateNode.TRIANGLE)) {
				field.addDrawingElement(parseTriangle(templateTreeNode));
			} else if (templateTreeNode.getTemplateNode().equals(TemplateNode.ELLIPSE)) {
				field.addDrawingElement(parseEllipse(templateTreeNode));
			} else if (templateTreeNode.getTemplateNode().equals(TemplateNode.POLYGON)) {
				field.addDrawingElement(parsePolygon(templateTreeNode));
			}
			if (templateTreeNode.getTemplateNode().equals(TemplateNode.FIELD)) {
				// recursive field call for nested fields, gets it's own element
				try {
					// A nested field is bounded by its parent's width. If the parent's height is
					// -1, its max height is used instead.
					field.addNestedField(parseField(field, templateTreeNode, workingDirectory, field.getWidth(), ((field.getHeight() != -1) ? field.getHeight() : field.getMaxHeight()), executionStatus));
				} catch(FieldOutOfBoundsException exc) {
					if (logger.isDebugEnabled()) {
						logger.logExceptionIfDebugEnabled(exc);
					}
					if (executionStatus != null) {
						executionStatus.addElement(new ExceptionElement(exc));
						field.setSuccessful(false);
					}
				}
			}
		}
		field.setRenderingElement(renderingElement);
		return field;
	}

	private void parseChilds(TemplateDefinitionTree.TemplateDefinitionNode definitionNode, Node element, Map<String, Option<?>> inheritatedOptions, TemplateTreeNode parent, ExecutionStatus executionStatus) {
		// Occurrence counts are kept per TemplateNode type across the whole document, not per
		// parent. A type not marked for multiple occurrences is parsed while it has no count yet
		// or a count of 1, and is skipped after that, together with its whole subtree.
		if (definitionNode.getTemplateNode().isMultipleOccurrences() || !templateNodeCounts.containsKey(definitionNode.getTemplateNode()) || (templateNodeCounts.get(definitionNode.getTemplateNode()) <= 1)) {
			if (templateNodeCounts.containsKey(definitionNode.getTemplateNode()) == false) {
				templateNodeCounts.put(definitionNode.getTemplateNode(), 1);
			} else {
				int count = templateNodeCounts.get(definitionNode.getTemplateNode());
				templateNodeCounts.put(definitionNode.getTemplateNode(), ++count);
			}
			//parse childs, their options and return them
			Pair<Map<String, Option<?>>, Map<String, Option<?>>> parentOptions = parseOptions(definitionNode.getTemplateNode(), element, inheritatedOptions, executionStatus);
			TemplateTreeNode templateTreeNode = new TemplateTreeNode(definitionNode.getTemplateNode(), parentOptions.getFirst(), parent, element);
			parent.addChild(templateTreeNode);
			Map<String, Option<?>> optionsToInheritate = new HashMap<>();
			optionsToInheritate.putAll(inheritatedOptions);
			// The map passed down holds everything inherited from higher up plus this node's
			// inheritable options. The second putAll overrides the first, so the nearest ancestor
			// wins.
			optionsToInheritate.putAll(parentOptions.getSecond());
			NodeList childNodes = element.getChildNodes();
			//parse childs of child
			for (int nodeIndex = 0; nodeIndex < childNodes.getLength(); nodeIndex++) {
				for (int i = 0; i < definitionNode.getChilds().size(); i++) {
					TemplateDefinitionTree.TemplateDefinitionNode childDefinitionNode = definitionNode.getChilds().get(i);
					if (childDefinitionNode.getTemplateNode().getKey().equals(childNodes.item(nodeIndex).getNodeName())) {
						parseChilds(childDefinitionNode, childNodes.item(nodeIndex), optionsToInheritate, templateTreeNode, executionStatus);
					}
				}
			}
		}
	}
	
	private Pair<Map<String, Option<?>>, Map<String, Option<?>>> parseOptions(TemplateNode templateNode, Node node, Map<String, Option<?>> inheritatedOptions, ExecutionStatus executionStatus) {
		Map<String, Option<?>> options = new HashMap<>();
		Map<String, Option<?>> optionsToInheritate = new HashMap<>();
		//parse options of current template node element
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			for (Attribute attribute : templateNode.getAttributeList()) {
				try {
					Option<?> option = attribute.createOption();
					if (element.hasAttribute(attribute.getKey())) {
						option.setValueFromString(element.getAttribute(attribute.getKey()));
					} else if (inheritatedOptions.containsKey(attribute.getKey())) {
						// A new Option is created for each attribute and filled from the inherited
						// value's string, so a child never shares an Option object with its
						// parent. An attribute set on the element itself always wins over the
						// inherited one.
						option.setValueFromString(inheritatedOptions.get(attribute.getKey()).getValueAsString(), false);
					}
					if (attribute.isInheritate()) {
						optionsToInheritate.put(attribute.getKey(), option);
					}
					options.put(attribute.getKey(), option);
				} catch(Exception exc) {
					if (logger.isDebugEnabled()) {
						logger.logExceptionIfDebugEnabled(exc);
					}
					if (executionStatus != null) {
						executionStatus.addElement(new ExceptionElement(exc));
					}
				}
			}
		}
		//return current options and options to inherited by childs
		return new Pair<>(options, optionsToInheritate);
	}
	
	/**
	 * Parse table field.
	 * 
	 * @param tableNode
	 * @param width
	 * @param height
	 * @param workingDirectory
	 * @return {@link RenderingElement}
	 * @throws OptionException
	 */
	private RenderingElement parseTableField(TemplateTreeNode tableNode, int width, int height, File workingDirectory) throws OptionException {
		TableField tableField = new TableField(tableNode.getOptions());
		TemplateTreeNode tableRowNode = null;
		// poll() removes each child from the tree as it is turned into an element, so a node's
		// content can be built only once. The TemplateTree handed to ImageTemplate keeps these
		// nodes, but they are drained.
		while ((tableRowNode = tableNode.getChilds().poll()) != null) {
			TableRowField tableRowField = new TableRowField(tableRowNode.getOptions(), tableField.getTableBorder(), tableField.getBorderColor(), tableField.getBackgroundColor());
			TemplateTreeNode tableDataNode = null;
			// parse node elements
			while ((tableDataNode = tableRowNode.getChilds().poll()) != null) {
				// Each cell is parsed as a text container sized by the enclosing width and height.
				// Border and colors come from the table as defaults for rows and cells.
				TableDataField tableDataField = new TableDataField(tableDataNode.getOptions(), parseTextFields(width, height, tableDataNode, workingDirectory), tableField.getTableBorder(), tableField.getBorderColor(), tableField.getBackgroundColor());
				tableRowField.addTableData(tableDataField);
			}
			tableField.addTableRow(tableRowField);
		}
		return tableField;
	}
	
	/**
	 * Parse text fields.
	 * 
	 * @param width
	 * @param height
	 * @param treeNode
	 * @param workingDirectory
	 * @return {@link TextFieldContainer}
	 * @throws OptionException
	 */
	private TextFieldContainer parseTextFields(int width, int height, TemplateTreeNode treeNode, File workingDirectory) throws OptionException {
		TextFieldContainer container = new TextFieldContainer(treeNode.getOptions());
		for (TemplateTreeNode childNode : treeNode.getChilds()) {
			if (childNode.getTemplateNode().equals(TemplateNode.TEXT)) {
				container.addTextField(parseTextField((Element)childNode.getNode(), width, height, childNode, workingDirectory));
			} else if (childNode.getTemplateNode().equals(TemplateNode.LABEL)) {
				container.addTextField(parseLabelField((Element)childNode.getNode(), width, height, childNode));
			}
		}
		return container;
	}
	
	/**
	 * Parse single line label fields.
	 * 
	 * @param element
	 * @param width
	 * @param height
	 * @param labelNode
	 * @return {@link TextField}
	 * @throws OptionException
	 */
	private TextField parseLabelField(Element element, int width, int height, TemplateTreeNode labelNode) throws OptionException {
		// The label is given the available height so it can fit its single line into it.
		LabelField labelField = new LabelField(labelNode.getOptions(), height);
		TemplateTreeNode childNode = null;
		while ((childNode = labelNode.getChilds().poll()) != null) {
			List<TextElement> textElements = createSingleLineTextElement(labelNode, childNode);
			for (TextElement textElement : textElements) {
				labelField.addTextElement(textElement);
			}
		}
		return labelField;
	}
	
	/**
	 * Parse normal text fields.
	 * 
	 * @param element
	 * @param width
	 * @param height
	 * @param textNode
	 * @param workingDirectory
	 * @return {@link TextField}
	 * @throws OptionException
	 */
	private TextField parseTextField(Element element, int width, int height, TemplateTreeNode textNode, File workingDirectory) throws OptionException {
		TextField textField = new TextField(textNode.getOptions(), height);
		TemplateTreeNode childNode = null;
		while ((childNode = textNode.getChilds().poll()) != null) {
			List<TextElement> textElements = createTextElement(textField, textNode, childNode, workingDirectory);
			boolean isListElement = false;
			for (TextElement textElement : textElements) {
				textField.addTextElement(textElement);
				// Once a list has been seen in this batch, the flag stays set.
				isListElement = isListElement ? isListElement : (textElement instanceof ListElement);
			}
			//add a linebreak if list element and more content follows in text field
			if(isListElement && textNode.getChilds().size() > 0) {
				textField.addTextElement(Word.newlineWord(textNode.getOptions()));
			}
		}
		return textField;
	}
	
	/**
	 * Parse list element.
	 * 
	 * @param parentNode
	 * @param ordered
	 * @param workingDirectory
	 * @return {@link ListElement}
	 * @throws OptionException
	 */
	private ListElement parseList(TemplateTreeNode parentNode, boolean ordered, File workingDirectory) throws OptionException {
		//parse list element depending on type
		ListElement listElement = (ordered) ? new OrderedListElement(parentNode.getOptions(), workingDirectory) : new UnorderedListElement(parentNode.getOptions(), workingDirectory);
		TemplateTreeNode liNode = null;
		while ((liNode = parentNode.getChilds().poll()) != null) {
			ListItem listItem = new ListItem(liNode.getOptions());
			TemplateTreeNode childNode = null;
			while ((childNode = liNode.getChilds().poll()) != null) {
				List<TextElement> textElements = createAndParseTextElement(liNode, childNode, listItem.getLineWrap(), workingDirectory);
				for (TextElement textElement : textElements) {
					listItem.addTextElement(textElement);
				}
			}
			listElement.addElement(listItem);
		}
		return listElement;
	}
	
	/**
	 * Parse span element.
	 * 
	 * @param spanNode
	 * @param workingDirectory
	 * @return {@link Span}
	 * @throws OptionException
	 */
	private Span parseSpan(TemplateTreeNode spanNode, File workingDirectory) throws OptionException {
		Span span = new Span(spanNode.getOptions());
		TemplateTreeNode childNode = null;
		while ((childNode = spanNode.getChilds().poll()) != null) {
			List<TextElement> textElements = createAndParseTextElement(spanNode, childNode, span.getLineWrap(), workingDirectory);
			for (TextElement textElement : textElements) {
				span.addTextElement(textElement);
			}
		}
		return span;
	}
	
	/**
	 * Parse single line span element.
	 * 
	 * @param childNode
	 * @return {@link Span}
	 * @throws OptionException
	 */
	private Span parseSingleLineSpan(TemplateTreeNode childNode) throws OptionException {
		Span span = new SingleLineSpan(childNode.getOptions());
		try {
			// Text the word rejects leaves an empty span rather than failing the label.
			span.addTextElement(new SingleLineWord(childNode.getNode().getTextContent(), childNode.getOptions()));
		} catch(IllegalArgumentException exc) {
			//ignore rejected text
		}
		return span;
	}
	
	/**
	 * Parse barcode field.
	 * 
	 * @param barcodeNode
	 * @return {@link BarcodeField}
	 * @throws BarcodeException
	 * @throws OptionException
	 */
	private BarcodeField parseBarcodeField(TemplateTreeNode barcodeNode) throws BarcodeException, OptionException {
		//parse the barcode element and add it as field
		Element element = (Element)barcodeNode.getNode();
		// The code is trimmed so the indentation and line breaks around the element's text are not
		// encoded.
		String code = element.getTextContent().trim();
		String type = barcodeNode.getOptions().get(Attribute.BARCODE_TYPE.getKey()).getValueAsString();
		if (type != null && !type.isEmpty()) {
			// The type string selects the attribute set from the barcode type table; an unknown
			// type aborts parsing of this field.
			TemplateNode barcodeTemplateNode = TemplateDefinitionTree.getBarcodeTypes().get(type);
			if(barcodeTemplateNode == null) {
				throw new OptionException("No barcode of type " + type + " found");
			}
			// Barcode-specific attributes are read from the same element with nothing inherited.
			// No status is passed, so their parse errors reach only the debug log.
			Pair<Map<String, Option<?>>, Map<String, Option<?>>> barcodeOptions = parseOptions(barcodeTemplateNode, element, new HashMap<>(), null);
			return new BarcodeField(code, barcodeNode.getOptions(), barcodeOptions.getFirst());
		} else {
			throw new OptionException("No barcode type specified");
		}
	}
	
	/**
	 * Parse image field.
	 * 
	 * @param options
	 * @param workingDirectory
	 * @return {@link ImageField}
	 * @throws OptionException
	 */
	private ImageField parseImageField(Map<String, Option<?>> options, File workingDirectory) throws OptionException {
		return new ImageField(options, workingDirectory);
	}
	
	/**
	 * Create text element.
	 * 
	 * @param textField
	 * @param parentNode
	 * @param node
	 * @param workingDirectory
	 * @return list of {@link TextElement}
	 * @throws OptionException
	 */
	private List<TextElement> createTextElement(TextField textField, TemplateTreeNode parentNode, TemplateTreeNode node, File workingDirectory) throws OptionException {
		List<TextElement> textElements = createAndParseTextElement(parentNode, node, textField.getLineWrap(), workingDirectory);
		//if the list element isnt in the beginning of a column add a line break beforehand
		if((node.getTemplateNode().equals(TemplateNode.UL) || node.getTemplateNode().equals(TemplateNode.OL)) && !textField.span.getLeaves().isEmpty()) {
			List<TextElement> elements = new ArrayList<>();
			elements.add(Word.newlineWord(parentNode.getOptions()));
			elements.addAll(textElements);
			return elements;
		} else {
			return textElements;
		}
	}
	
	/**
	 * Create and parse text element.
	 * 
	 * @param parentNode
	 * @param node
	 * @param lineWrap
	 * @param workingDirectory
	 * @return list of {@link TextElement}
	 * @throws OptionException
	 */
	private List<TextElement> createAndParseTextElement(TemplateTreeNode parentNode, TemplateTreeNode node, LineWrap lineWrap, File workingDirectory) throws OptionException {
		//create text element for plain text
		if (node.getTemplateNode().equals(TemplateNode.PLAIN_TEXT)) {
			List<String> tokens = customStringTokenizer.tokenize(node.getNode().getTextContent(), lineWrap);
			List<TextElement> textElements = new ArrayList<>();
			for(String token : tokens) {
				try {
					// Tokens the Word constructor rejects are dropped; the rest of the text is
					// kept.
					textElements.add(new Word(token, parentNode.getOptions()));
				} catch(IllegalArgumentException exc) {
					//ignore rejected tokens
				}
			}
			return textElements;
		//create text element for span elements
		} else if (node.getTemplateNode().equals(TemplateNode.SPAN)) {
			// A span is returned as one element so its own options apply to all its words.
			return Collections.singletonList(parseSpan(node, workingDirectory));
		//create text element for break elements
		} else if (node.getTemplateNode().equals(TemplateNode.BR)) {
			// The tokenizer is shared and carries state between calls; a line break clears it so
			// the next text starts fresh.
			customStringTokenizer.reset();
			return Collections.singletonList(Word.newlineWord(parentNode.getOptions()));
		//create text element for lists
		} else if(node.getTemplateNode().equals(TemplateNode.UL) || node.getTemplateNode().equals(TemplateNode.OL)) {
			ListElement list = parseList(node,  node.getTemplateNode().equals(TemplateNode.OL), workingDirectory);
			// OL gives an ordered list and UL an unordered one; both consume their li children.
			return Collections.singletonList((TextElement) list);
		} else {
			//ignore other not-defined elements
			return null;
		}
	}

	/**
	 * Create single line text element, used in label fields.
	 * 
	 * @param parentNode
	 * @param node
	 * @return list of {@link TextElement}
	 * @throws OptionException
	 */
	private List<TextElement> createSingleLineTextElement(TemplateTreeNode parentNode, TemplateTreeNode node) throws OptionException {
		//create text element for plain text
		if (node.getTemplateNode().equals(TemplateNode.PLAIN_TEXT)) {
			//create single line text element
			List<String> tokens = customStringTokenizer.tokenize(node.getNode().getTextContent(), LineWrap.NONE);
			List<TextElement> textElements = new ArrayList<>();
			for(String token : tokens) {
				try {
					// Labels use LineWrap.NONE and single-line words, so their text never breaks
					// onto a second line.
					textElements.add(new SingleLineWord(token, parentNode.getOptions()));
				} catch(IllegalArgumentException exc) {
					//ignore rejected tokens
				}
			}
			return textElements;
		//create text element for span elements
		} else if (node.getTemplateNode().equals(TemplateNode.SPAN)) {
			return Collections.singletonList(parseSingleLineSpan(node));
		} else {
			//ignore other not-defined elements
			return null;
		}
	}

	/**
	 * Create a triangle drawing element.
	 * 
	 * @param options
	 * @return {@link Triangle}
	 * @throws OptionException
	 */
	private Triangle createTriangle(Map<String, Option<?>> options) throws OptionException {
		//create triangle
		return new Triangle(options);
	}
	
	/**
	 * Create a rect drawing element.
	 * 
	 * @param rectOptions
	 * @return {@link Rect}
	 * @throws OptionException
	 */
	private Rect createRect(Map<String, Option<?>> rectOptions) throws OptionException {
		return new Rect(rectOptions);
	}

	/**
	 * Create a line drawing element.
	 * 
	 * @param lineOptions
	 * @return {@link Line}
	 * @throws OptionException
	 */
	private Line createLine(Map<String, Option<?>> lineOptions) throws OptionException {
		return new Line(lineOptions);
	}

	/**
	 * Create a ellipse drawing element.
	 * 
	 * @param options
	 * @return {@link Ellipse}
	 * @throws OptionException
	 */
	private Ellipse createEllipse(Map<String, Option<?>> options) throws OptionException {
		return new Ellipse(options);
	}
	
	/**
	 * Create a polygon drawing element.
	 * 
	 * @param options
	 * @return {@link PolygonElement}
	 * @throws OptionException
	 */
	private PolygonElement createPolygon(Map<String, Option<?>> options) throws OptionException {
		return new PolygonElement(options);
	}

}
