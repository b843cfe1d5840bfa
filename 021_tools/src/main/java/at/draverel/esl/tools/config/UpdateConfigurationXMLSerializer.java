/*
 * Converts label update configurations between XML and objects, and writes an XML report of an
 * executed update run. parseConfig reads a file and returns one of three configuration kinds:
 * conditional firmware, plain firmware, or a list of label updates. The toXML overloads write each
 * kind back under the shared header built by createXML, using the element and attribute names
 * parseConfig looks for. Firmware is read with a public key loaded from the classpath and written
 * with a private key loaded from the working directory; both are fetched once in the constructor.
 * The report overloads gather a configuration, service and access point status, label records and
 * per-label results into one document, which generateProtocol can then turn into a protocol file
 * through an XSLT sheet.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.template.DOMTemplateSource;
import at.draverel.esl.tools.config.update.AbstractResetLabelUpdate;
import at.draverel.esl.tools.config.update.ClearAllCountersLabelUpdate;
import at.draverel.esl.tools.config.update.ClearCounterLabelUpdate;
import at.draverel.esl.tools.config.update.ConditionalFirmwareLabelUpdate;
import at.draverel.esl.tools.config.update.ConditionalLabelUpdate;
import at.draverel.esl.tools.config.update.ConfigLabelUpdate;
import at.draverel.esl.tools.config.update.CounterLabelUpdate;
import at.draverel.esl.tools.config.update.ForceChannelScanLabelUpdate;
import at.draverel.esl.tools.config.update.ImageLabelUpdate;
import at.draverel.esl.tools.config.update.LabelErrorsLabelUpdate;
import at.draverel.esl.tools.config.update.LabelPage;
import at.draverel.esl.tools.config.update.LabelUpdate;
import at.draverel.esl.tools.config.update.LabelUpdateCondition;
import at.draverel.esl.tools.config.update.LabelUpdateResult;
import at.draverel.esl.tools.config.update.PingLabelUpdate;
import at.draverel.esl.tools.config.update.RebootLabelUpdate;
import at.draverel.esl.tools.config.update.RefreshLabelUpdate;
import at.draverel.esl.tools.config.update.RegistrationLabelUpdate;
import at.draverel.esl.tools.config.update.ResetLabelUpdate;
import at.draverel.esl.tools.config.update.SensorLabelUpdate;
import at.draverel.esl.tools.config.update.SetConfigLabelUpdate;
import at.draverel.esl.tools.config.update.SetTemperatureLabelUpdate;
import at.draverel.esl.tools.config.update.SwitchPageLabelUpdate;
import at.draverel.esl.tools.config.update.TemplateLabelUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.UpdateTaskXMLSerializer;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.toolkit.CompareOperator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.firmware.FirmwareXMLSerializer;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.openssl.PEMReader;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every instance field is final and set at construction, so one instance can serve repeated parse
 * and write calls; which of them work depends on which keys could be loaded.
 */
public class UpdateConfigurationXMLSerializer {

	/**
	 * Used only to warn about template updates that could not be built while parsing.
	 */
	static ESLLogger logger = ESLLogger.getLogger(UpdateConfigurationXMLSerializer.class);
	/**
	 * Classpath resource name, read with getResourceAsStream; the leading slash makes it resolve
	 * from the class path root rather than from this class's package.
	 */
	private static final String PUBLIC_KEY = "/licence/licence.public";
	/**
	 * Plain file path, relative to the process working directory; the file holds a PEM key pair,
	 * of which only the private half is kept.
	 */
	private static final String PRIVATE_KEY = "data/licence.private";
	private final XMLToolkit toolkit;
	private final FirmwareXMLSerializer firmwareSerializer;
	/**
	 * Passed to the firmware serializer each time a firmware element is parsed; never null after
	 * construction, because a failed load aborts the constructor.
	 */
	private final PublicKey publicKey;
	/**
	 * Null when the private key file could not be read; only the two firmware toXML overloads need
	 * it, and they refuse to run without it.
	 */
	private final PrivateKey privateKey;
	/**
	 * Used only when writing the result report, for the list of label records.
	 */
	private final RecordXMLSerializer<LabelInfo> labelInfoSerializer = new RecordXMLSerializer<LabelInfo>(LabelInfo.class);
	/**
	 * Turns the update task of each LabelUpdateResult into its own document, whose root is then
	 * imported into the report.
	 */
	private final UpdateTaskXMLSerializer updateTaskSerializer = new UpdateTaskXMLSerializer();
	/**
	 * Writes the status of the service and of each access point into the report document.
	 */
	private final ServiceStatusXMLSerializer serviceStatusSerializer = new ServiceStatusXMLSerializer();

	/**
	 * The public key is loaded first: if it can't be read, InitializationException leaves no
	 * instance at all. A private key that can't be read only leaves the instance unable to write
	 * firmware.
	 */
	public UpdateConfigurationXMLSerializer() throws InitializationException {
		this.toolkit = new XMLToolkit();
		this.firmwareSerializer = new FirmwareXMLSerializer();
		this.publicKey = readPublicKey();
		this.privateKey = readPrivateKey();
	}

	/**
	 * The unchecked casts below hold because every condition in the firmware map was built by the
	 * parser chosen by the same type attribute. Since getElementsByTagName searches all
	 * descendants, the wrapper elements written by the toXML methods need not be present and their
	 * names are never checked. A missing numeric attribute reads as an empty string under DOM
	 * rules, and Integer.valueOf then throws NumberFormatException, which is not caught here.
	 */
	@SuppressWarnings("unchecked")
	public AbstractUpdateConfiguration parseConfig(File xmlFile) throws FileNotFoundException, SerializeException {
		Element root = toolkit.getDocumentRootFromFile(xmlFile);

		// Both collections stay empty when the file has no range or type elements; what an empty
		// collection means is left to the configuration classes.
		Collection<Range<LabelId>> validRanges = new ArrayList<Range<LabelId>>();
		Collection<LabelType> validTypes = new ArrayList<LabelType>();

		// load ranges
		NodeList rangeNodeList = root.getElementsByTagName("range");
		// Each range element anywhere in the document adds one from/to pair, in document order.
		for (int index = 0; index < rangeNodeList.getLength(); index++) {
			Element rangeElement = (Element)rangeNodeList.item(index);
			validRanges.add(new Range<LabelId>(LabelId.fromString(rangeElement.getAttribute("from")),
					LabelId.fromString(rangeElement.getAttribute("to"))));
		}

		NodeList requiredVersionNodeList = root.getElementsByTagName("required-version");
		RequiredVersion requiredVersion = null;
		// Only the first required-version element counts; without one the version stays null,
		// which createXML mirrors by writing the element only when a version is present.
		if (requiredVersionNodeList.getLength() > 0) {
			requiredVersion = RequiredVersion.fromString(((Element)requiredVersionNodeList.item(0)).getTextContent());
		}

		// load label types
		NodeList typesNodeList = root.getElementsByTagName("type");
		// Every element named type anywhere in the file is read with LabelType.valueOf on its
		// exact text, which is the text that type.name() writes in createXML.
		for (int index = 0; index < typesNodeList.getLength(); index++) {
			validTypes.add(LabelType.valueOf(((Element)typesNodeList.item(index)).getTextContent()));
		}

		// The conditional branch must be tested first: this firmware list also holds the firmware
		// elements nested inside condition elements, so a conditional file would otherwise be
		// taken as a plain firmware file using its first nested firmware.
		NodeList firmwareFileNodeList =  root.getElementsByTagName("firmware");
		NodeList conditionalFirmwareNodeList = root.getElementsByTagName("firmware-conditions");
		Map<LabelUpdateCondition<?>, Firmware> firmwares = new HashMap<LabelUpdateCondition<?>, Firmware>();
		if (conditionalFirmwareNodeList.getLength() != 0) {
			// load conditional firmware
			Element conditionsElement = (Element)conditionalFirmwareNodeList.item(0);

			// The type attribute names the condition key class by simple name; it picks the
			// condition parser inside the loop and the typed configuration built after it.
			String type = conditionsElement.getAttribute("type");

			NodeList conditionsNodeList = conditionsElement.getElementsByTagName("condition");
			for (int index = 0; index < conditionsNodeList.getLength(); index++) {
				Element conditionElement = (Element)conditionsNodeList.item(index);

				LabelUpdateCondition<?> cond = null;
				Firmware firmware = null;
				// A condition element with no firmware child is skipped entirely; when there are
				// several, only the first is used.
				NodeList firmwareNodeList = conditionElement.getElementsByTagName("firmware");
				if (firmwareNodeList.getLength() != 0) {
					Element firmwareElement = (Element)firmwareNodeList.item(0);
					// Firmware is parsed with the public key before the type is checked, so an
					// unrecognised type still parses every firmware before the SerializeException
					// further down is thrown.
					firmware = firmwareSerializer.parseXML(firmwareElement, publicKey);

                    if (type.equals(LabelCounter.class.getSimpleName())) {
                        cond = parseCounterCondition(conditionElement);
                    } else if (type.equals(LabelConfig.class.getSimpleName())) {
                        cond = parseConfigCondition(conditionElement);
                    } else if (type.equals(LabelSensor.class.getSimpleName())) {
                        cond = parseSensorCondition(conditionElement);
                    }

					// cond stays null only for an unrecognised type. A condition equal to an
					// earlier one, by the condition class's equals and hashCode, replaces that
					// earlier entry in the map.
					if (cond != null) {
						firmwares.put(cond, firmware);
					}
				}
			}

            // The map is copied into a typed map plus a condition list; the list follows HashMap
            // iteration order, not document order, and the wrapped update always gets
            // proceedIfFailed false. Example: type LabelCounter with two conditions yields a
            // ConditionalFirmwareUpdateConfiguration<LabelCounter> whose CounterLabelUpdate holds
            // both conditions.
            if (type.equals(LabelCounter.class.getSimpleName())) {
                Map<LabelUpdateCondition<LabelCounter>, Firmware> f = new HashMap<LabelUpdateCondition<LabelCounter>, Firmware>();
                Collection<LabelUpdateCondition<LabelCounter>> conditions = new ArrayList<LabelUpdateCondition<LabelCounter>>();
                for (Map.Entry<LabelUpdateCondition<?>, Firmware> entry : firmwares.entrySet()) {
                    f.put((LabelUpdateCondition<LabelCounter>)entry.getKey(), entry.getValue());
                    conditions.add((LabelUpdateCondition<LabelCounter>)entry.getKey());
                }
                return new ConditionalFirmwareUpdateConfiguration<LabelCounter>(f, validTypes, validRanges,
                        requiredVersion, new ConditionalFirmwareLabelUpdate<LabelCounter>(new CounterLabelUpdate(conditions, false)));
            } else if (type.equals(LabelConfig.class.getSimpleName())) {
                // Same copy as the counter branch, for configuration-value conditions wrapped in a
                // ConfigLabelUpdate.
                Map<LabelUpdateCondition<LabelConfig>, Firmware> f = new HashMap<LabelUpdateCondition<LabelConfig>, Firmware>();
                Collection<LabelUpdateCondition<LabelConfig>> conditions = new ArrayList<LabelUpdateCondition<LabelConfig>>();
                for (Map.Entry<LabelUpdateCondition<?>, Firmware> entry : firmwares.entrySet()) {
                    f.put((LabelUpdateCondition<LabelConfig>)entry.getKey(), entry.getValue());
                    conditions.add((LabelUpdateCondition<LabelConfig>)entry.getKey());
                }
                return new ConditionalFirmwareUpdateConfiguration<LabelConfig>(f, validTypes, validRanges,
                        requiredVersion, new ConditionalFirmwareLabelUpdate<LabelConfig>(new ConfigLabelUpdate(conditions, false)));
            } else if (type.equals(LabelSensor.class.getSimpleName())) {
                // Same copy again, for sensor conditions wrapped in a SensorLabelUpdate.
                Map<LabelUpdateCondition<LabelSensor>, Firmware> f = new HashMap<LabelUpdateCondition<LabelSensor>, Firmware>();
                Collection<LabelUpdateCondition<LabelSensor>> conditions = new ArrayList<LabelUpdateCondition<LabelSensor>>();
                for (Map.Entry<LabelUpdateCondition<?>, Firmware> entry : firmwares.entrySet()) {
                    f.put((LabelUpdateCondition<LabelSensor>)entry.getKey(), entry.getValue());
                    conditions.add((LabelUpdateCondition<LabelSensor>)entry.getKey());
                }
                return new ConditionalFirmwareUpdateConfiguration<LabelSensor>(f, validTypes, validRanges,
                        requiredVersion, new ConditionalFirmwareLabelUpdate<LabelSensor>(new SensorLabelUpdate(conditions, false)));
            } else {
                // Reached for an empty or unrecognised type attribute, for example the empty type
                // that the conditional toXML writes when the configuration has no conditions.
                throw new SerializeException("No valid conditional firmware update XML");
            }
		} else if (firmwareFileNodeList.getLength() != 0) {
			// load firmware file
			Element firmwareElement = (Element)firmwareFileNodeList.item(0);
			// Only the first firmware element is used; on this path the file has no
			// firmware-conditions element.
			Firmware firmware = firmwareSerializer.parseXML(firmwareElement, publicKey);
			return new FirmwareUpdateConfiguration(validTypes, validRanges, requiredVersion, firmware);
		} else {
            // Updates keep document order, which is the order UpdateConfiguration receives them
            // in.
            Collection<LabelUpdate> updates = new ArrayList<LabelUpdate>();

            // load label updates
            NodeList updateNodeList = root.getElementsByTagName("update");
            for (int index = 0; index < updateNodeList.getLength(); index++) {
                Element updateElement = (Element)updateNodeList.item(index);

                // The name comes from the name attribute that toXML writes or, failing that, from
                // the element's whole text, so an update element whose text is just reboot also
                // works.
                String updateName = updateElement.hasAttribute("name") ? updateElement.getAttribute("name") :
                        updateElement.getTextContent();

                // Boolean.valueOf yields true only for the text true in any letter case; anything
                // else, including a missing attribute, gives false.
                boolean proceedIfFailed = updateElement.hasAttribute("proceedIfFailed") ?
                        Boolean.valueOf(updateElement.getAttribute("proceedIfFailed")) : false;
                if (updateName.equals("set-config")) {
                    // key is a configuration id resolved through LabelConfig.fromId; value is kept
                    // as the raw integer, with no range check here.
                    LabelConfig config = LabelConfig.fromId(Integer.valueOf(updateElement.getAttribute("key")));
                    int rawValue = Integer.valueOf(updateElement.getAttribute("value"));
                    updates.add(new SetConfigLabelUpdate(config, rawValue, proceedIfFailed));
                } else if (updateName.equals("clear-counter")) {
                    List<LabelCounter> counters = new ArrayList<LabelCounter>();

                    // counter1 is required and counter2 optional, matching toXML, which writes the
                    // second only when the update holds more than one counter.
                    LabelCounter counter1 = LabelCounter.fromId(Integer.valueOf(updateElement.getAttribute("counter1")));
                    counters.add(counter1);

                    if (updateElement.hasAttribute("counter2")) {
                        counters.add(LabelCounter.fromId(Integer.valueOf(updateElement.getAttribute("counter2"))));
                    }

                    updates.add(new ClearCounterLabelUpdate(counters, proceedIfFailed));
                } else if (updateName.equals("clear-all-counters")) {
                    updates.add(new ClearAllCountersLabelUpdate(proceedIfFailed));
                } else if (updateName.equals("force-channel-scan")) {
                    // A missing scanAllChannels attribute reads as false.
                    boolean scanAllChannels = Boolean.valueOf(updateElement.getAttribute("scanAllChannels"));
                    updates.add(new ForceChannelScanLabelUpdate(scanAllChannels, proceedIfFailed));
                } else if (updateName.equals("set-temperature")) {
                    // Double.valueOf accepts the text that String.valueOf(double) writes, for
                    // example 21.5, so the temperature reads back unchanged.
                    double temperature = Double.valueOf(updateElement.getAttribute("temperature"));
                    updates.add(new SetTemperatureLabelUpdate(temperature, proceedIfFailed));
                } else if (updateName.equals("reset")) {
                    // One reset element yields one of four constructions: RegistrationLabelUpdate
                    // when registrationCodeNeeded is true, otherwise ResetLabelUpdate, each with
                    // or without an embedded template.
                    boolean registrationCodeNeeded = Boolean.valueOf(updateElement.getAttribute("registrationCodeNeeded"));
                    boolean defaultTemplate = Boolean.valueOf(updateElement.getAttribute("defaultTemplate"));

                    // Missing string attributes read as empty strings under DOM rules, which is
                    // also what toXML writes for null values; orientation, by contrast, must be an
                    // integer.
                    String edition = updateElement.getAttribute("edition");
                    String serialNumber = updateElement.getAttribute("serialNumber");
                    int orientation = Integer.valueOf(updateElement.getAttribute("orientation"));
                    String labelType = updateElement.getAttribute("labelType");

                    Map<LabelId, RegistrationCode> registrationCodes = new HashMap<LabelId, RegistrationCode>();

                    DOMTemplateSource templateSource = null;

                    // With defaultTemplate false a template element is required, or parsing stops
                    // with SerializeException. Only its first element child is deep-imported into
                    // a fresh document, because a node can't be appended to a document other than
                    // its owner; text, comments and any further elements are dropped by the break.
                    if (!defaultTemplate) {
                        NodeList templateNodeList = updateElement.getElementsByTagName("template");
                        if (templateNodeList.getLength() > 0) {
                            Element templateElement = (Element)templateNodeList.item(0);
                            Document templateDocument = toolkit.newDocument();
                            for (int childIndex = 0; childIndex < templateElement.getChildNodes().getLength(); childIndex++) {
                                Node childNode = templateElement.getChildNodes().item(childIndex);
                                if (childNode instanceof Element) {
                                    Node importedNode = templateDocument.importNode(childNode, true);
                                    templateDocument.appendChild(importedNode);
                                    break;
                                }
                            }
                            // Every template built by this parser gets the current directory as
                            // its File argument.
                            templateSource = new DOMTemplateSource(new File("."), new DOMSource(templateDocument));
                        } else {
                            throw new SerializeException("No template content found in reset update");
                        }
                    }

                    // Registration codes are read only when needed; each is decoded from Base58
                    // and keyed by the label id it carries, so two codes for the same label leave
                    // only the later one.
                    if (registrationCodeNeeded) {
                        NodeList registrationCodeNodeList = updateElement.getElementsByTagName("registration-code");
                        for (int i = 0; i < registrationCodeNodeList.getLength(); i++) {
                            String base58Code = registrationCodeNodeList.item(i).getTextContent();
                            RegistrationCode registrationCode = RegistrationCode.fromBase58(base58Code);
                            registrationCodes.put(registrationCode.getLabelId(), registrationCode);
                        }
                    }

                    // Building either update can throw InitializationException, which is rethrown
                    // as SerializeException, so one bad reset element fails the whole parse.
                    try {
                        if (registrationCodeNeeded) {
                            if (templateSource != null) {
                                updates.add(new RegistrationLabelUpdate(templateSource, registrationCodes, serialNumber,
                                                labelType, edition, orientation, proceedIfFailed));
                            } else {
                                updates.add(new RegistrationLabelUpdate(registrationCodes, serialNumber,
                                                labelType, edition, orientation, proceedIfFailed));
                            }
                        } else {
                            if (templateSource != null) {
                                updates.add(new ResetLabelUpdate(templateSource, serialNumber, labelType, edition,
                                                orientation, proceedIfFailed));
                            } else {
                                updates.add(new ResetLabelUpdate(serialNumber, labelType, edition,
                                                orientation, proceedIfFailed));
                            }
                        }
                    } catch (InitializationException exc) {
                        throw new SerializeException(exc);
                    }
                } else if (updateName.equals("switch")) {
                    // The page attribute is the word registration, the word reset or a page index;
                    // for example, page 2 gives new LabelPage(Page.fromInteger(2)), and any other
                    // text makes Integer.valueOf throw.
                    LabelPage labelPage = null;
                    String type = updateElement.getAttribute("page");
                    if (type.equals("registration")) {
                        labelPage = LabelPage.createRegistrationPage();
                    } else if (type.equals("reset")) {
                        labelPage = LabelPage.createResetPage();
                    } else {
                        labelPage = new LabelPage(Page.fromInteger(Integer.valueOf(type)));
                    }
                    updates.add(new SwitchPageLabelUpdate(labelPage, proceedIfFailed));
                } else if (updateName.equals("query-counter")) {
                    // Every condition element below this update, at any depth, becomes one counter
                    // condition in document order; an update with none gets an empty list.
                    Collection<LabelUpdateCondition<LabelCounter>> conditions =
                            new ArrayList<LabelUpdateCondition<LabelCounter>>();
                    NodeList conditionsNodeList = updateElement.getElementsByTagName("condition");
                    for (int i = 0; i < conditionsNodeList.getLength(); i++) {
                        Element conditionElement = (Element)conditionsNodeList.item(i);

                        LabelUpdateCondition<LabelCounter> condition = parseCounterCondition(conditionElement);

                        conditions.add(condition);
                    }
                    updates.add(new CounterLabelUpdate(conditions, proceedIfFailed));
                } else if (updateName.equals("query-sensor")) {
                    Collection<LabelUpdateCondition<LabelSensor>> conditions = new ArrayList<LabelUpdateCondition<LabelSensor>>();
                    NodeList conditionsNodeList = updateElement.getElementsByTagName("condition");
                    for (int i = 0; i < conditionsNodeList.getLength(); i++) {
                        Element conditionElement = (Element)conditionsNodeList.item(i);

                        LabelUpdateCondition<LabelSensor> condition = parseSensorCondition(conditionElement);

                        conditions.add(condition);
                    }
                    updates.add(new SensorLabelUpdate(conditions, proceedIfFailed));
                } else if (updateName.equals("query-config")) {
                    Collection<LabelUpdateCondition<LabelConfig>> conditions =
                            new ArrayList<LabelUpdateCondition<LabelConfig>>();
                    NodeList conditionsNodeList = updateElement.getElementsByTagName("condition");
                    for (int i = 0; i < conditionsNodeList.getLength(); i++) {
                        Element conditionElement = (Element)conditionsNodeList.item(i);

                        LabelUpdateCondition<LabelConfig> condition = parseConfigCondition(conditionElement);

                        conditions.add(condition);
                    }
                    updates.add(new ConfigLabelUpdate(conditions, proceedIfFailed));
                } else if (updateName.equals("label-errors")) {
                    // For label-errors the id attribute is not read; see
                    // parseLabelErrorsCondition.
                    Collection<LabelUpdateCondition<LabelErrors>> conditions =
                            new ArrayList<LabelUpdateCondition<LabelErrors>>();
                    NodeList conditionsNodeList = updateElement.getElementsByTagName("condition");
                    for (int i = 0; i < conditionsNodeList.getLength(); i++) {
                        Element conditionElement = (Element)conditionsNodeList.item(i);

                        LabelUpdateCondition<LabelErrors> condition = parseLabelErrorsCondition(conditionElement);

                        conditions.add(condition);
                    }
                    updates.add(new LabelErrorsLabelUpdate(conditions, proceedIfFailed));
                } else if (updateName.equals("reboot")) {
                    // Reboot, refresh and ping carry only the proceedIfFailed flag.
                    updates.add(new RebootLabelUpdate(proceedIfFailed));
                } else if (updateName.equals("refresh")) {
                    updates.add(new RefreshLabelUpdate(proceedIfFailed));
                } else if (updateName.equals("ping")) {
                    updates.add(new PingLabelUpdate(proceedIfFailed));
                } else if (updateName.equals("image")) {
                    // The image is the element's whole text decoded from Base64, as toXML writes
                    // it.
                    boolean preload = Boolean.valueOf(updateElement.getAttribute("preload"));
                    Page page = Page.fromInteger(Integer.valueOf(updateElement.getAttribute("page")));
                    BufferedImage image = ImageSerializer.fromBase64String(updateElement.getTextContent());
                    updates.add(new ImageLabelUpdate(proceedIfFailed, image, page, preload));
                } else if (updateName.equals("template-update")) {
                    // Unlike reset, a template is required here in every case, and a failure to
                    // build the update only logs a warning and drops this one update while parsing
                    // goes on.
                    boolean preload = Boolean.valueOf(updateElement.getAttribute("preload"));
                    Page page = Page.fromInteger(Integer.valueOf(updateElement.getAttribute("page")));

                    Document recordDocument = null;
                    DOMTemplateSource templateSource = null;

                    NodeList templateNodeList = updateElement.getElementsByTagName("template");
                    if (templateNodeList.getLength() > 0) {
                        Element templateElement = (Element)templateNodeList.item(0);
                        Document templateDocument = toolkit.newDocument();
                        for (int childIndex = 0; childIndex < templateElement.getChildNodes().getLength(); childIndex++) {
                            Node childNode = templateElement.getChildNodes().item(childIndex);
                            if (childNode instanceof Element) {
                                Node importedNode = templateDocument.importNode(childNode, true);
                                templateDocument.appendChild(importedNode);
                                break;
                            }
                        }
                        templateSource = new DOMTemplateSource(new File("."), new DOMSource(templateDocument));
                    } else {
                        throw new SerializeException("No template content found in reset update");
                    }

                    // The record is optional: when absent, recordDocument stays null, which toXML
                    // checks before writing a record element. Only the first element child of the
                    // first record element is kept.
                    NodeList recordNodeList = updateElement.getElementsByTagName("record");
                    if (recordNodeList.getLength() > 0) {
                        recordDocument = toolkit.newDocument();
                        Element recordElement = (Element)recordNodeList.item(0);
                        for (int childIndex = 0; childIndex < recordElement.getChildNodes().getLength(); childIndex++) {
                            Node childNode = recordElement.getChildNodes().item(childIndex);
                            if (childNode instanceof Element) {
                                Node importedNode = recordDocument.importNode(childNode, true);
                                recordDocument.appendChild(importedNode);
                                break;
                            }
                        }
                    }

                    try {
                        updates.add(new TemplateLabelUpdate(proceedIfFailed, recordDocument, templateSource, page, preload));
                    } catch (InitializationException exc) {
                        logger.warn("Could not load template update: %s", exc.getMessage());
                    }
                }
            }
            // Update names that match no branch add nothing, so they vanish from the result
            // without any error.
            return new UpdateConfiguration(validTypes, validRanges, requiredVersion, updates);
        }
    }

	/**
	 * The single value attribute serves both as the LabelErrors key and as the compared value; any
	 * id attribute is ignored, which is why the condition toXML writes id 0 for this kind.
	 */
	private LabelUpdateCondition<LabelErrors> parseLabelErrorsCondition(Element conditionElement) {
		Integer value = Integer.valueOf(conditionElement.getAttribute("value"));
		CompareOperator operator = parseOperator(conditionElement.getAttribute("operator"));

		return new LabelUpdateCondition<LabelErrors>(new LabelErrors(value), value, operator);
	}

	/**
	 * Reads the id, value and operator attributes written by the condition toXML; a missing id or
	 * value makes Integer.valueOf throw NumberFormatException.
	 */
	private LabelUpdateCondition<LabelCounter> parseCounterCondition(Element conditionElement) {
		LabelCounter counter = LabelCounter.fromId(Integer.valueOf(conditionElement.getAttribute("id")));
		Integer value = Integer.valueOf(conditionElement.getAttribute("value"));
		CompareOperator operator = parseOperator(conditionElement.getAttribute("operator"));
		return new LabelUpdateCondition<LabelCounter>(counter, value, operator);
	}

	/**
	 * Same layout as the counter condition, with the id resolved through LabelSensor.fromId.
	 */
	private LabelUpdateCondition<LabelSensor> parseSensorCondition(Element conditionElement) {
		LabelSensor sensor = LabelSensor.fromId(Integer.valueOf(conditionElement.getAttribute("id")));
		Integer value = Integer.valueOf(conditionElement.getAttribute("value"));
		CompareOperator operator = parseOperator(conditionElement.getAttribute("operator"));
		return new LabelUpdateCondition<LabelSensor>(sensor, value, operator);
	}

	/**
	 * Same layout again, with the id resolved through LabelConfig.fromId.
	 */
	private LabelUpdateCondition<LabelConfig> parseConfigCondition(Element conditionElement) {
		LabelConfig config = LabelConfig.fromId(Integer.valueOf(conditionElement.getAttribute("id")));
		Integer value = Integer.valueOf(conditionElement.getAttribute("value"));
		CompareOperator operator = parseOperator(conditionElement.getAttribute("operator"));
		return new LabelUpdateCondition<LabelConfig>(config, value, operator);
	}

	/**
	 * Tests each operator's text as a prefix in a fixed order and returns the first match, so an
	 * operator whose text begins with another operator's text has to be tested before that one.
	 * Input that starts with a digit and matches no operator, for example 5, counts as EQUAL.
	 * Null, empty or any other leading text throws IllegalArgumentException, which parseConfig
	 * does not catch.
	 */
	private CompareOperator parseOperator(String operatorString) {
		CompareOperator operator = null;
		if (StringUtils.startsWith(operatorString, CompareOperator.GREATER_EQUAL.getOperator())) {
			operator = CompareOperator.GREATER_EQUAL;
		} else if (StringUtils.startsWith(operatorString, CompareOperator.LOWER_EQUAL.getOperator())) {
			operator = CompareOperator.LOWER_EQUAL;
		} else if (StringUtils.startsWith(operatorString, CompareOperator.NOT_EQUAL.getOperator())) {
			operator = CompareOperator.NOT_EQUAL;
		} else if (StringUtils.startsWith(operatorString, CompareOperator.GREATER_THAN.getOperator())) {
			operator = CompareOperator.GREATER_THAN;
		} else if (StringUtils.startsWith(operatorString, CompareOperator.LOWER_THAN.getOperator())) {
			operator = CompareOperator.LOWER_THAN;
		} else if (StringUtils.startsWith(operatorString, CompareOperator.EQUAL.getOperator())) {
			operator = CompareOperator.EQUAL;
		} else if (StringUtils.isNotEmpty(operatorString) && StringUtils.isNumeric(operatorString.substring(0, 1))) {
			operator = CompareOperator.EQUAL;
		} else {
			throw new IllegalArgumentException(String.format("Wrong operator format: %s", operatorString));
		}
		return operator;
	}

	/**
	 * Builds a new document whose root holds the header shared by all three configuration kinds;
	 * each toXML overload then adds its own part under that root.
	 */
	private Document createXML(AbstractUpdateConfiguration config) {
		Document document = toolkit.newDocument();
		Element root = createXML(config, document);
		document.appendChild(root);
		return document;
	}

    /**
     * Ranges and types are written inside wrapper elements, which parseConfig never needs because
     * it finds range and type elements at any depth.
     */
    private Element createXML(AbstractUpdateConfiguration config, Document document) {
		Element root = document.createElement("update-config");

		// write ranges
		Element rangesElement = document.createElement("label-ranges");
		for (Range<LabelId> range : config.getValidRanges()) {
			Element rangeElement = document.createElement("range");
			rangeElement.setAttribute("from", range.getFrom().getLabelIdString());
			rangeElement.setAttribute("to", range.getTo().getLabelIdString());
			rangesElement.appendChild(rangeElement);
		}
		root.appendChild(rangesElement);

		if (config.hasRequiredVersion()) {
			Element requiredVersionElement = document.createElement("required-version");
			requiredVersionElement.setTextContent(config.getRequiredVersion().toString());
			root.appendChild(requiredVersionElement);
		}

		// write label types
		Element typesElement = document.createElement("label-types");
		for (LabelType type : config.getValidTypes()) {
			Element typeElement = document.createElement("type");
			typeElement.setTextContent(type.name());
			typesElement.appendChild(typeElement);
		}
		root.appendChild(typesElement);

		return root;
	}

	/**
	 * Stops at once without a private key, since readPrivateKey returns null when
	 * data/licence.private can't be read; the firmware element itself is built by the firmware
	 * serializer with that key.
	 */
	public Document toXML(FirmwareUpdateConfiguration config) throws SerializeException {
		if (privateKey == null) {
			throw new SerializeException("Cannot serialize firmware (no private key).");
		}

		Document document = createXML(config);
		Element root = document.getDocumentElement();

		// write firmware file
		Element firmwareElement = firmwareSerializer.toXML(document, config.getFirmware(), privateKey);
		root.appendChild(firmwareElement);

		return document;
	}

	public Document toXML(ConditionalFirmwareUpdateConfiguration<?> config) throws SerializeException {
		if (privateKey == null) {
			throw new SerializeException("Cannot serialize firmware (no private key).");
		}

		Document document = createXML(config);
		Element root = document.getDocumentElement();

		// write conditions
		Element conditions = document.createElement("firmware-conditions");
		// The type attribute is taken from the key class of the last entry written, so all
		// conditions must share one key class; with no entries it stays empty and parseConfig
		// rejects the file.
		String type = "";
		for (Map.Entry<LabelUpdateCondition<?>, Firmware> entry : config.getData().entrySet()) {
			Element condition = toXML(entry.getKey(), document);
			Element firmwareElement = firmwareSerializer.toXML(document, entry.getValue(), privateKey);
			condition.appendChild(firmwareElement);
			conditions.appendChild(condition);
			type = entry.getKey().getKey().getClass().getSimpleName();
		}
		conditions.setAttribute("type", type);

		root.appendChild(conditions);

		return document;
	}

	/**
	 * Each update becomes one update element whose name attribute selects the branch in
	 * parseConfig; proceedIfFailed is written for every update, so every branch reads it back.
	 */
	public Document toXML(UpdateConfiguration config) throws SerializeException {
		Document document = createXML(config);
		Element root = document.getDocumentElement();

		Element updatesElement = document.createElement("updates");
		for (LabelUpdate update : config.getUpdates()) {
			Element updateElement = document.createElement("update");
			updateElement.setAttribute("proceedIfFailed", String.valueOf(update.IsProceedIfFailed()));
			// The instanceof chain is checked top to bottom and the first match wins. An update
			// that matches no branch is still written, with no name and no text, and parseConfig
			// then drops it because its name reads as an empty string.
			if (update instanceof SetConfigLabelUpdate) {
				SetConfigLabelUpdate labelUpdate = (SetConfigLabelUpdate)update;
				updateElement.setAttribute("name", "set-config");
				updateElement.setAttribute("key", String.valueOf(labelUpdate.getLabelConfig().getConfigId()));
				updateElement.setAttribute("value", String.valueOf(labelUpdate.getRawValue()));
			} else if (update instanceof ClearCounterLabelUpdate) {
				ClearCounterLabelUpdate labelUpdate = (ClearCounterLabelUpdate)update;
				updateElement.setAttribute("name", "clear-counter");
				// Expects at least one counter, since get(0) runs unconditionally; only the first
				// two counters are written.
				updateElement.setAttribute("counter1", String.valueOf(labelUpdate.getCounters().get(0).getCounterId()));
				if (labelUpdate.getCounters().size() > 1) {
					updateElement.setAttribute("counter2", String.valueOf(labelUpdate.getCounters().get(1).getCounterId()));
				}
			} else if (update instanceof ClearAllCountersLabelUpdate) {
				updateElement.setAttribute("name", "clear-all-counters");
			} else if (update instanceof ForceChannelScanLabelUpdate) {
				updateElement.setAttribute("name", "force-channel-scan");
				updateElement.setAttribute("scanAllChannels", String.valueOf(((ForceChannelScanLabelUpdate)update).isScanAllChannels()));
			} else if (update instanceof SetTemperatureLabelUpdate) {
                updateElement.setAttribute("name", "set-temperature");
                updateElement.setAttribute("temperature", String.valueOf(((SetTemperatureLabelUpdate)update).getTemperature()));
            } else if (update instanceof AbstractResetLabelUpdate) {
				// Any AbstractResetLabelUpdate is written as reset; on reading,
				// registrationCodeNeeded and the presence of a template decide which class
				// parseConfig builds.
				AbstractResetLabelUpdate resetUpdate = (AbstractResetLabelUpdate)update;
				updateElement.setAttribute("name", "reset");
				updateElement.setAttribute("registrationCodeNeeded", String.valueOf(resetUpdate.isRegistrationCodeNeeded()));
				// Null strings are written as empty attributes, so they read back as empty strings
				// rather than null.
				updateElement.setAttribute("edition", resetUpdate.getEdition() != null ? resetUpdate.getEdition() : "");
				updateElement.setAttribute("serialNumber", resetUpdate.getSerialNumber() != null ? resetUpdate.getSerialNumber() : "");
				updateElement.setAttribute("orientation", String.valueOf(resetUpdate.getOrientation()));
				updateElement.setAttribute("labelType", resetUpdate.getLabelType() != null ? resetUpdate.getLabelType() : "");

				updateElement.setAttribute("defaultTemplate", String.valueOf(resetUpdate.isDefaultTemplate()));

				// A template element is written even for the default template, empty in that case,
				// and parseConfig ignores it when defaultTemplate is true. A Document node is
				// swapped for its root element because DOM cannot import a whole document node.
				Element templateElement = document.createElement("template");
				if (!resetUpdate.isDefaultTemplate()) {
					DOMSource domSource = resetUpdate.getTemplateSource().getSource();
					Node templateNode = domSource.getNode();
					if (templateNode instanceof Document) {
						templateNode = ((Document)templateNode).getDocumentElement();
					}
					Node importedNode = document.importNode(templateNode, true);
					templateElement.appendChild(importedNode);
				}
				updateElement.appendChild(templateElement);

				// Codes are written inside registration-codes, but parseConfig finds
				// registration-code elements at any depth and reads them only when
				// registrationCodeNeeded is true.
				Element registrationCodesElement = document.createElement("registration-codes");
				if (resetUpdate.getRegistrationCodes() != null) {
					for (Map.Entry<LabelId, RegistrationCode> entry : resetUpdate.getRegistrationCodes().entrySet()) {
						Element registrationCodeElement = document.createElement("registration-code");
						registrationCodeElement.setTextContent(entry.getValue().toBase58());
						registrationCodesElement.appendChild(registrationCodeElement);
					}
				}
				updateElement.appendChild(registrationCodesElement);
			} else if (update instanceof SwitchPageLabelUpdate) {
				updateElement.setAttribute("name", "switch");
				LabelPage labelPage = ((SwitchPageLabelUpdate)update).getLabelPage();
				// Mirrors the three forms parseConfig accepts for the page attribute.
				String type = null;
				if (labelPage.isRegistrationPage()) {
					type = "registration";
				} else if (labelPage.isResetPage()) {
					type = "reset";
				} else {
					type = String.valueOf(labelPage.getPage().getPageIndex());
				}
				updateElement.setAttribute("page", type);
			} else if (update instanceof CounterLabelUpdate) {
				// The four query kinds share one layout: a conditions element holding one
				// condition element per condition, each built by the private condition toXML.
				updateElement.setAttribute("name", "query-counter");
				ConditionalLabelUpdate<?> conditionalUpdate = (ConditionalLabelUpdate<?>)update;
				Element conditionsElement = document.createElement("conditions");
				for (LabelUpdateCondition<?> condition : conditionalUpdate.getConditions()) {
					conditionsElement.appendChild(toXML(condition, document));
				}
	           	updateElement.appendChild(conditionsElement);
			} else if (update instanceof SensorLabelUpdate) {
				updateElement.setAttribute("name", "query-sensor");
				ConditionalLabelUpdate<?> conditionalUpdate = (ConditionalLabelUpdate<?>)update;
				Element conditionsElement = document.createElement("conditions");
				for (LabelUpdateCondition<?> condition : conditionalUpdate.getConditions()) {
					conditionsElement.appendChild(toXML(condition, document));
				}
	           	updateElement.appendChild(conditionsElement);
			} else if (update instanceof ConfigLabelUpdate) {
				updateElement.setAttribute("name", "query-config");
				ConditionalLabelUpdate<?> conditionalUpdate = (ConditionalLabelUpdate<?>)update;
				Element conditionsElement = document.createElement("conditions");
				for (LabelUpdateCondition<?> condition : conditionalUpdate.getConditions()) {
					conditionsElement.appendChild(toXML(condition, document));
				}
	           	updateElement.appendChild(conditionsElement);
			} else if (update instanceof LabelErrorsLabelUpdate) {
				updateElement.setAttribute("name", "label-errors");
				ConditionalLabelUpdate<?> conditionalUpdate = (ConditionalLabelUpdate<?>)update;
				Element conditionsElement = document.createElement("conditions");
				for (LabelUpdateCondition<?> condition : conditionalUpdate.getConditions()) {
					conditionsElement.appendChild(toXML(condition, document));
				}
	           	updateElement.appendChild(conditionsElement);
			} else if (update instanceof RebootLabelUpdate) {
				updateElement.setAttribute("name", "reboot");
			} else if (update instanceof RefreshLabelUpdate) {
				updateElement.setAttribute("name", "refresh");
			} else if (update instanceof PingLabelUpdate) {
				updateElement.setAttribute("name", "ping");
			} else if (update instanceof ImageLabelUpdate) {
				ImageLabelUpdate imageUpdate = (ImageLabelUpdate)update;

				updateElement.setAttribute("name", "image");
				updateElement.setAttribute("preload", String.valueOf(imageUpdate.isPreload()));
				updateElement.setAttribute("page", String.valueOf(imageUpdate.getPage().getPageIndex()));

				// write image
				updateElement.setTextContent(ImageSerializer.toBase64String(imageUpdate.getImage()));
			} else if (update instanceof TemplateLabelUpdate) {
				updateElement.setAttribute("name", "template-update");

				TemplateLabelUpdate templateUpdate = (TemplateLabelUpdate)update;
				updateElement.setAttribute("preload", String.valueOf(templateUpdate.isPreload()));
				updateElement.setAttribute("page", String.valueOf(templateUpdate.getPage().getPageIndex()));

				// As with reset, a Document node is replaced by its root element before the deep
				// import.
				Element templateElement = document.createElement("template");
				DOMSource domSource = templateUpdate.getTemplateSource().getSource();
				Node templateNode = domSource.getNode();
				if (templateNode instanceof Document) {
					templateNode = ((Document)templateNode).getDocumentElement();
				}
				Node importedNode = document.importNode(templateNode, true);
				templateElement.appendChild(importedNode);
				updateElement.appendChild(templateElement);

				// A record element is written only when the update holds a document, matching the
				// optional record on reading.
				if (templateUpdate.getDocument() != null) {
					Element recordElement = document.createElement("record");
					Node importedRecordNode = document.importNode(templateUpdate.getDocument().getDocumentElement(), true);
					recordElement.appendChild(importedRecordNode);
					updateElement.appendChild(recordElement);
				}
			}

			updatesElement.appendChild(updateElement);
		}
	    root.appendChild(updatesElement);

		return document;
	}

	/**
	 * Maps the condition key to its numeric id; LabelErrors keys get id 0 since
	 * parseLabelErrorsCondition never reads it. The operator is written with toString and read
	 * back through the prefix match in parseOperator.
	 */
	private Element toXML(LabelUpdateCondition<?> condition, Document document) throws SerializeException {
		int id = 0;
		if (condition.getKey() instanceof LabelCounter) {
			id = ((LabelCounter)condition.getKey()).getCounterId();
		} else if (condition.getKey() instanceof LabelSensor) {
			id = ((LabelSensor)condition.getKey()).getSensorId();
		} else if (condition.getKey() instanceof LabelConfig) {
			id = ((LabelConfig)condition.getKey()).getConfigId();
		} else if (condition.getKey() instanceof LabelErrors) {
			id = 0;
		} else {
			// Any other key type stops serialization with SerializeException.
			throw new SerializeException("Invalid condition type %s", condition.getKey().getClass().getSimpleName());
		}

		Element conditionElement = document.createElement("condition");
		conditionElement.setAttribute("id", String.valueOf(id));
		conditionElement.setAttribute("value", String.valueOf(condition.getValue()));
		conditionElement.setAttribute("operator", condition.getOperator().toString());
		return conditionElement;
	}

    /**
     * Convenience form that writes the report into a new document and returns it.
     */
    public Document toXML(ServiceAddress serviceAddress, ServiceStatus serviceStatus,
                  Collection<ServiceStatus> accessPointServiceStatus,
                  AbstractUpdateConfiguration configuration, List<LabelInfo> labels,
                  List<ExecutableUpdate> results) throws SerializeException {
        Document document = toolkit.newDocument();
        toXML(serviceAddress, serviceStatus, accessPointServiceStatus, 
                    configuration, labels, results, document);
        return document;
    }

	/**
	 * The target document must not have a root element yet, since the report root is appended at
	 * the end and a DOM document takes only one root element. The date is the current time in
	 * Joda's medium date-time style for the default locale.
	 */
	public void toXML(ServiceAddress serviceAddress, ServiceStatus serviceStatus,
	                  Collection<ServiceStatus> accessPointServiceStatus,
	                  AbstractUpdateConfiguration configuration, List<LabelInfo> labels,
	                  List<ExecutableUpdate> results, Document document) throws SerializeException {
		Element root = document.createElement("label-update-result");
		root.setAttribute("date", DateTimeFormat.mediumDateTime().print(DateTime.now()));

		Document configurationDocument = null;
		// Only FirmwareUpdateConfiguration gets the firmware form, which needs the private key;
		// any other configuration is cast to UpdateConfiguration and written as a list of updates.
		if (configuration instanceof FirmwareUpdateConfiguration) {
			configurationDocument = toXML((FirmwareUpdateConfiguration)configuration);
		} else {
			configurationDocument = toXML((UpdateConfiguration)configuration);
		}

		// Nodes built in another document must be imported before they can be appended here; the
		// deep import copies the whole subtree.
		Node configurationElement = document.importNode(configurationDocument.getDocumentElement(), true);
		root.appendChild(configurationElement);

		root.appendChild(serviceStatusSerializer.toXML(document, serviceStatus));

		Element addressElement = document.createElement("service-address");
		addressElement.setTextContent(serviceAddress.getConnectionString());
		root.appendChild(addressElement);

		Element accessPointsElement = document.createElement("accesspoints");
		// An empty access point collection still yields an empty accesspoints element.
		for (ServiceStatus accessPoint : accessPointServiceStatus) {
			accessPointsElement.appendChild(serviceStatusSerializer.toXML(document, accessPoint));
		}
		root.appendChild(accessPointsElement);

		// Labels are written by the record serializer into their own document, whose root is then
		// imported.
		Document labelInfosDocument = labelInfoSerializer.toXML(labels);
		Node importedNode = document.importNode(labelInfosDocument.getDocumentElement(), true);
		root.appendChild(importedNode);

		Element resultsElement = toXML(results, document);
		root.appendChild(resultsElement);

		document.appendChild(root);
	}

	/**
	 * Nests executed-updates, then one executed-update with its failed flag and description per
	 * entry, then results with one result per label.
	 */
	private Element toXML(List<ExecutableUpdate> results, Document document) throws DOMException, SerializeException {
		Element updatesElement = document.createElement("executed-updates");
		for (ExecutableUpdate update : results) {
			Element updateElement = document.createElement("executed-update");

			updateElement.setAttribute("failed", String.valueOf(update.isFailed()));
			updateElement.setAttribute("description", update.getDescription());

			updateElement.appendChild(toXML(update.getResults(), document));
			updatesElement.appendChild(updateElement);
		}
		return updatesElement;
	}

	private Element toXML(Collection<LabelUpdateResult> results, Document document) throws DOMException, SerializeException {
		Element resultsElement = document.createElement("results");
		for (LabelUpdateResult result : results) {
			resultsElement.appendChild(toXML(result, document));
		}
		return resultsElement;
	}

	/**
	 * A null fail message is written as an empty attribute. The update task is serialized to its
	 * own document and its root imported under the result.
	 */
	private Element toXML(LabelUpdateResult result, Document document) throws SerializeException {
		Element resultElement = document.createElement("result");
		resultElement.setAttribute("label", result.getTask().getLabelId().getLabelIdString());
		resultElement.setAttribute("status", result.getStatus().toString());
		resultElement.setAttribute("message", result.getFailMessage() != null ? result.getFailMessage() : "");

		Document updateTaskDocument = updateTaskSerializer.toXML(result.getUpdateTask(), true);

		Node importedNode = document.importNode(updateTaskDocument.getDocumentElement(), true);
		resultElement.appendChild(importedNode);

		return resultElement;
	}

	/**
	 * Reads the first PEM object from the classpath resource and casts it to PublicKey; a resource
	 * holding anything else fails the cast, which is also caught and rethrown as
	 * InitializationException.
	 */
	private PublicKey readPublicKey() throws InitializationException {
		try {
			InputStream inputStream = getClass().getResourceAsStream(PUBLIC_KEY);
            PEMReader keyReader = new PEMReader(new InputStreamReader(inputStream));
			try {
               return (PublicKey)keyReader.readObject();
			} finally {
				// The reader is closed even when reading or casting fails.
				keyReader.close();
			}
		} catch (Exception exc) {
			// A missing resource makes InputStreamReader throw NullPointerException: it ends here,
			// as a failed read does.
			throw new InitializationException(exc, "Failed to load licence decryption key");
		}
	}

	/**
	 * Reads a PEM key pair from the working directory and keeps only its private half. Only
	 * IOException, which includes a file that does not exist, turns into null; other failures
	 * propagate out of the constructor.
	 */
	private PrivateKey readPrivateKey() {
		try {
			PEMReader keyReader = new PEMReader(new FileReader(PRIVATE_KEY));
			try {
				KeyPair keyPair = (KeyPair)keyReader.readObject();
				return keyPair.getPrivate();
			} finally {
				keyReader.close();
			}
		} catch (IOException exc) {
			return null;
		}
	}

	/**
	 * Reads a result report file, such as one written by the report toXML, and transforms it with
	 * data/protocol/results.xsl, relative to the working directory, into protocolFile.
	 */
	public void generateProtocol(File resultFile, File protocolFile) throws FileNotFoundException, SerializeException {
		Element root = toolkit.getDocumentRootFromFile(resultFile);

		StreamSource xsltSource = new StreamSource(new File("data/protocol/results.xsl"));
		// The whole owner document is passed rather than the root element, so the style sheet sees
		// a complete document.
		DOMSource xmlSource = new DOMSource(root.getOwnerDocument());

		toolkit.transform(xsltSource, xmlSource, new StreamResult(protocolFile));
	}
}
