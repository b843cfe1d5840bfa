/*
 * Builds a DOM tree for a LinuxHardwareInfo under a "hardware-info" element with three children:
 * memory, file-systems and cpu-info. The one-argument toXML creates a fresh Document from
 * XMLToolkit and appends the element as its root. The two-argument form only creates the element,
 * and the caller must attach it to the given document. Both forms leave the attributes and
 * children to the private toXML.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.os.FileSystem;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HardwareInfoXMLSerializer implements XMLSerializer<LinuxHardwareInfo> {

    private final XMLToolkit xmlToolkit = new XMLToolkit();

    public HardwareInfoXMLSerializer() throws InitializationException {
    }

    public Element toXML(Document document, LinuxHardwareInfo hardwareInfo) {
        Element element = document.createElement("hardware-info");
        toXML(document, element, hardwareInfo);
        return element;
    }

    public Document toXML(LinuxHardwareInfo hardwareInfo) {
        Document document = xmlToolkit.newDocument();
        document.appendChild(toXML(document, hardwareInfo));
        return document;
    }

    private void toXML(Document document, Element element, LinuxHardwareInfo hardwareInfo) {
        Element memoryElement = document.createElement("memory");
        // Memory figures are in kB, so sizeIndex 1 moves the unit up one step: 2048 becomes "2
        // MB", not "2 kB".
        memoryElement.setAttribute("total", LinuxHardwareInfo.toReadableSize(hardwareInfo.getTotalMemory(), 1));
        memoryElement.setAttribute("free", LinuxHardwareInfo.toReadableSize(hardwareInfo.getFreeMemory(), 1));
        // Percent is free over total times 100, written with two decimals: 1024 free of 4096 gives
        // "25.00". String.format uses the default locale, so the decimal mark may be a comma.
        double freePercent = ((double) hardwareInfo.getFreeMemory() / (double) (hardwareInfo.getTotalMemory()) * 100.0);
        memoryElement.setAttribute("free-percent", String.format("%.2f", freePercent));
        memoryElement.setAttribute("used", LinuxHardwareInfo.toReadableSize(hardwareInfo.getUsedMemory(), 1));
        double usedPercent = ((double) hardwareInfo.getUsedMemory() / (double) (hardwareInfo.getTotalMemory()) * 100.0);
        memoryElement.setAttribute("used-percent", String.format("%.2f", usedPercent));
        element.appendChild(memoryElement);

        Element fileSystemsElement = document.createElement("file-systems");
        for (FileSystem fs : hardwareInfo.getFileSystemInfo().getFileSystems()) {
            Element fileSystemElement = document.createElement("file-system");
            fileSystemElement.setAttribute("name", fs.getLabel());
            // File system sizes are in bytes, so sizeIndex is 0. For example, 5368709120 gives "5
            // GB".
            fileSystemElement.setAttribute("total", LinuxHardwareInfo.toReadableSize(fs.getTotalSpaceInBytes(), 0));
            fileSystemElement.setAttribute("free", LinuxHardwareInfo.toReadableSize(fs.getFreeSpaceInBytes(), 0));
            double freeFsPercent = ((double) fs.getFreeSpaceInBytes() / (double) (fs.getTotalSpaceInBytes()) * 100.0);
            fileSystemElement.setAttribute("free-percent", String.format("%.2f", freeFsPercent));
            fileSystemElement.setAttribute("used", LinuxHardwareInfo.toReadableSize(fs.getUsedSpaceInBytes(), 0));
            double usedFsPercent = ((double) fs.getUsedSpaceInBytes() / (double) (fs.getTotalSpaceInBytes()) * 100.0);
            fileSystemElement.setAttribute("used-percent", String.format("%.2f", usedFsPercent));
            fileSystemElement.setAttribute("usable", LinuxHardwareInfo.toReadableSize(fs.getUsableSpaceInBytes(), 0));
            // Usable space can be lower than free space, so usable-percent can be below
            // free-percent.
            double useableFsPercent = ((double) fs.getUsableSpaceInBytes() / (double) (fs.getTotalSpaceInBytes()) * 100.0);
            fileSystemElement.setAttribute("usable-percent", String.format("%.2f", useableFsPercent));
            fileSystemElement.setAttribute("path", fs.getPath());
            fileSystemsElement.appendChild(fileSystemElement);
        }
        element.appendChild(fileSystemsElement);

        Element cpuInfoElement = document.createElement("cpu-info");
        // When the info comes from load, systemLoad is already a percentage of all cores, capped
        // at 100.
        cpuInfoElement.setAttribute("numberOfCores", String.valueOf(hardwareInfo.getNumberOfCores()));
        cpuInfoElement.setAttribute("systemLoad", String.valueOf(hardwareInfo.getAverageSystemLoad()));
        // One cpu element per map entry, in the map's iteration order. An empty map leaves
        // cpu-info with only its two attributes.
        for (Map.Entry<String, String> entry : hardwareInfo.getTemperatures().entrySet()) {
            Element cpuElement = document.createElement("cpu");
            cpuElement.setAttribute("name", entry.getKey());
            cpuElement.setAttribute("temperature", entry.getValue());
            cpuInfoElement.appendChild(cpuElement);
        }
        element.appendChild(cpuInfoElement);
    }
}
