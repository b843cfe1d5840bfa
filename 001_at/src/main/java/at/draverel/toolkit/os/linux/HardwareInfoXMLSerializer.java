/*
 * Turns a LinuxHardwareInfo snapshot, an optional file-system list and an optional disk state into
 * a DOM document rooted at hardware-info. The root gets child sections for memory, file systems,
 * CPU, SMART attribute tables and disk state. The public toXML creates the document, the private
 * element overload creates the root, and the private void overload fills it section by section.
 * The first non-null disk state seen is kept as a reference. Each later call reports every SMART
 * attribute as a difference from that reference, so one serializer instance tracks drift across
 * calls.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.appliance.disk.DiskState;
import at.draverel.toolkit.appliance.disk.SMARTAttribute;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.os.FileSystem;
import at.draverel.toolkit.os.FileSystemInfo;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HardwareInfoXMLSerializer implements XMLSerializer<LinuxHardwareInfo> {

    private final XMLToolkit xmlToolkit;
    /**
     * Stays null until a call brings a non-null disk state; after that it is never replaced, so
     * deltas always measure against that first state.
     */
    private DiskState referenceDiskState;

    /**
     * An InitializationException from the XMLToolkit constructor is passed on to the caller.
     */
    public HardwareInfoXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    private Element toXML(Document document, LinuxHardwareInfo hardwareInfo,
            FileSystemInfo fileSystemInfo, DiskState diskState) {
        if (referenceDiskState == null) {
            referenceDiskState = diskState;
        }
        Element element = document.createElement("hardware-info");
        toXML(document, element, hardwareInfo, fileSystemInfo, diskState);
        return element;
    }

    public Document toXML(LinuxHardwareInfo hardwareInfo, FileSystemInfo fileSystemInfo,
            DiskState diskState) {
        if (referenceDiskState == null) {
            referenceDiskState = diskState;
        }
        Document document = xmlToolkit.newDocument();
        // The root element is built from this same document, since DOM only lets a node be
        // appended to the document that created it.
        document.appendChild(toXML(document, hardwareInfo, fileSystemInfo, diskState));
        return document;
    }

    private void toXML(Document document, Element element, LinuxHardwareInfo hardwareInfo,
            FileSystemInfo fileSystemInfo, DiskState diskState) {
        Element memoryElement = document.createElement("memory");
        memoryElement.setAttribute("total",
            FileUtils.toReadableSize(hardwareInfo.getTotalMemory(), 1));
        memoryElement.setAttribute("free", FileUtils.toReadableSize(hardwareInfo.getFreeMemory(), 1));
        // Shares of total memory, e.g. free 2048 of total 8192 gives 25.00. A total of zero makes
        // the double division yield NaN or Infinity instead of throwing.
        double freePercent = (double)hardwareInfo.getFreeMemory() / hardwareInfo.getTotalMemory() * 100.0;
        memoryElement.setAttribute("free-percent", String.format("%.2f", freePercent));
        memoryElement.setAttribute("used", FileUtils.toReadableSize(hardwareInfo.getUsedMemory(), 1));
        double usedPercent = (double)hardwareInfo.getUsedMemory() / hardwareInfo.getTotalMemory() * 100.0;
        memoryElement.setAttribute("used-percent", String.format("%.2f", usedPercent));
        element.appendChild(memoryElement);

        Element fileSystemsElement = document.createElement("file-systems");
        // A null file-system list still produces an empty file-systems element, so this section is
        // always present.
        if (fileSystemInfo != null) {
            for (FileSystem fs : fileSystemInfo.getFileSystems()) {
                Element fileSystemElement = document.createElement("file-system");
                fileSystemElement.setAttribute("name", fs.getLabel());
                fileSystemElement.setAttribute("total",
                    FileUtils.toReadableSize(fs.getTotalSpaceInBytes()));
                fileSystemElement.setAttribute("free",
                    FileUtils.toReadableSize(fs.getFreeSpaceInBytes()));
                // Each share divides by total space; free and usable come from the same call in
                // FileSystem, so their percentages match.
                double freeFsPercent = (double)fs.getFreeSpaceInBytes()
                        / fs.getTotalSpaceInBytes() * 100.0;
                fileSystemElement.setAttribute("free-percent", String.format("%.2f", freeFsPercent));
                fileSystemElement.setAttribute("used",
                    FileUtils.toReadableSize(fs.getUsedSpaceInBytes()));
                double usedFsPercent = (double)fs.getUsedSpaceInBytes()
                        / fs.getTotalSpaceInBytes() * 100.0;
                fileSystemElement.setAttribute("used-percent", String.format("%.2f", usedFsPercent));
                fileSystemElement.setAttribute("usable",
                    FileUtils.toReadableSize(fs.getUsableSpaceInBytes()));
                double useableFsPercent = (double)fs.getUsableSpaceInBytes()
                        / fs.getTotalSpaceInBytes() * 100.0;
                fileSystemElement.setAttribute("usable-percent",
                    String.format("%.2f", useableFsPercent));
                fileSystemElement.setAttribute("path", fs.getPath());
                fileSystemsElement.appendChild(fileSystemElement);
            }
        }
        element.appendChild(fileSystemsElement);

        Element cpuInfoElement = document.createElement("cpu-info");
        cpuInfoElement.setAttribute("numberOfCores", String.valueOf(hardwareInfo.getNumberOfCores()));
        // Written through String.valueOf, so it keeps Java's default double text, such as 37.5,
        // with no fixed decimals.
        cpuInfoElement.setAttribute("systemLoad", String.valueOf(hardwareInfo.getAverageSystemLoad()));
        // One cpu child per temperature entry, in the map's iteration order; an empty map leaves
        // cpu-info with only its two attributes.
        for (Map.Entry<String, String> entry : hardwareInfo.getTemperatures().entrySet()) {
            Element cpuElement = document.createElement("cpu");
            cpuElement.setAttribute("name", entry.getKey());
            cpuElement.setAttribute("temperature", entry.getValue());
            cpuInfoElement.appendChild(cpuElement);
        }
        element.appendChild(cpuInfoElement);

        // The availability check guarantees the list is non-empty before get(0) below.
        if (hardwareInfo.isSmartDiskAttributesAvailable()) {
            // Column headers come only from the first row's keys, and every row is written against
            // this same set, so keys that appear only in later rows are left out.
            Set<String> headerSet = hardwareInfo.getSmartDiskAttributes().get(0).getAttributes()
                    .keySet();

            Element smartDiskMonitorHeaders = document.createElement("disk-header-information");
            for (String header : headerSet) {
                Element headerInformationElement = document.createElement("header");
                headerInformationElement.setAttribute("id", header);
                smartDiskMonitorHeaders.appendChild(headerInformationElement);
            }
            element.appendChild(smartDiskMonitorHeaders);

            Element smartDiskMonitorAttributes = document.createElement(
                "disk-attribute-information");
            for (SmartDiskAttribute attribute : hardwareInfo.getSmartDiskAttributes()) {
                Element attributesInformationElement = document.createElement("attributes");

                for (String header : headerSet) {
                    Element attributeInformationElement = document.createElement("attribute");
                    attributeInformationElement.setAttribute("id", header);
                    // A row lacking one of the header keys passes a null value here.
                    attributeInformationElement.setAttribute("value",
                        attribute.getAttributes().get(header));
                    attributesInformationElement.appendChild(attributeInformationElement);
                }
                smartDiskMonitorAttributes.appendChild(attributesInformationElement);
            }
            element.appendChild(smartDiskMonitorAttributes);
        }

        // Without a disk state, the tool, disk-information and SMART sections are all omitted.
        if (diskState != null) {
            Element diskStateElement = document.createElement("disk-state");
            diskStateElement.setAttribute("smart-tool-name", diskState.getToolName());
            diskStateElement.setAttribute("smart-tool-version", diskState.getToolVersion());

            Element diskInformationElement = document.createElement("disk-information");
            for (Map.Entry<String, String> entry : diskState.getDiskInformation().entrySet()) {
                Element diskInformationEntryElement = document.createElement(
                    "disk-information-entry");
                diskInformationEntryElement.setAttribute("id", entry.getKey());
                diskInformationEntryElement.setAttribute("value", entry.getValue());
                diskInformationElement.appendChild(diskInformationEntryElement);
            }
            diskStateElement.appendChild(diskInformationElement);

            Element smartAttributesElement = document.createElement("smart-attributes");
            // Element order follows the iteration order of the map's values.
            for (SMARTAttribute smartAttribute : diskState.getSmartAttributes().values()) {
                Element smartAttributeElement = document.createElement("smart-attribute");
                smartAttributeElement.setAttribute("id", smartAttribute.getId().toString());
                smartAttributeElement.setAttribute("name", smartAttribute.getName());
                smartAttributeElement.setAttribute("value", smartAttribute.getValue().toString());
                // Delta is the reference value minus the current value, e.g. reference 120 and
                // current 117 gives 3. On the first call with a disk state the reference is this
                // same state, so every delta is 0. An id missing from the reference map leaves
                // nothing to subtract from.
                smartAttributeElement.setAttribute("delta", Long.toString(referenceDiskState
                        .getSmartAttributes().get(smartAttribute.getId()).getValue()
                        - smartAttribute.getValue()));
                smartAttributesElement.appendChild(smartAttributeElement);
            }
            diskStateElement.appendChild(smartAttributesElement);

            element.appendChild(diskStateElement);
        }
    }

}
