package at.draverel.esl.firmware;

import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.SortedSet;

import org.apache.commons.exec.util.StringUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Inventory providing access to the latest firmware files for the different label types.
 */
public class FirmwareFileInventory {

    static ESLLogger logger = ESLLogger.getLogger(FirmwareFileInventory.class);

    /**
     * Firmware for each label type is kept sorted by its natural ordering, and getLatestVersion
     * relies on the newest being last. TreeMultimap keeps no second entry that compares equal to
     * one already stored.
     */
    private final SortedSetMultimap<LabelType, Firmware> firmwareInventory = TreeMultimap.create();

    /**
     * Constructs a new firmware file inventory by reading in all firmware files found in the specified directory.
     *
     * @param firmwareLoader the firmware loader to be used for loading the firmware files
     * @param dir            the directory to search for firmware files
     * @throws at.draverel.toolkit.InitializationException if the construction fails
     */
    public FirmwareFileInventory(final FirmwareLoader firmwareLoader, final File dir)
            throws InitializationException {
        logger.info("Loading firmware files from %s", dir.getPath());
        // A missing directory or a plain file gives an empty inventory, not an exception.
        if (dir.exists() && dir.isDirectory()) {
            final File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    // Only .xml files are read, and the extension match is case-sensitive.
                    return FilenameUtils.isExtension(name, "xml");
                }
            });
            for (final File file : files) {
                // The expected name is <firmwareName>_<version>.xml. For example,
                // imago-g1-2.7_1.2.xml gives the name imago-g1-2.7 and the version text 1.2.
                // Further underscore parts are ignored.
                final String filename = FilenameUtils.getBaseName(file.getName());
                final String[] parts = StringUtils.split(filename, "_");
                if (parts.length >= 2) {
                    final String firmwareName = parts[0];
                    final Version filenameVersion = Version.fromString(parts[1]);
                    // An unmapped firmware name gives an empty collection, so the file is still
                    // loaded but stored for no label type.
                    final Collection<LabelType> labelTypes =
                            FirmwareLabelTypeMapping.getLabelTypesForFirmwareName(firmwareName);
                    try {
                        final Firmware firmware = firmwareLoader.loadFirmware(file);
                        final Version firmwareVersion = firmware.getVersion();
                        // The version read from the file content is the one stored. A differing
                        // filename version only produces a warning.
                        if (filenameVersion.compareTo(firmwareVersion) != 0) {
                            logger.warn("Version mismatch in file %s", file.getName());
                        }
                        for (final LabelType labelType : labelTypes) {
                            logger.info("Adding firmware version %s for label type %s (%s, %s)",
                                    firmwareVersion.toString(),
                                    labelType.getName(),
                                    labelType.toString(),
                                    file.getName());
                            firmwareInventory.put(labelType, firmware);
                        }
                    } catch (final IOException exc) {
                        logger.logExceptionIfDebugEnabled(exc);
                        logger.info("Could not read firmware file %s", file.getName());
                    } catch (final SerializeException exc) {
                        logger.logExceptionIfDebugEnabled(exc);
                        logger.info("Could not read firmware file %s", file.getName());
                    }
                } else {
                    logger.info("Ignoring file %s", file.getName());
                }
            }
        }
    }

    /**
     * Returns the latest firmware for the specified label type.
     *
     * @param labelType the label type for which to return the latest firmware
     * @return the latest {@link Firmware} or {@code null} if no firmware is available for the label type
     */
    public Firmware getLatestVersion(final LabelType labelType) {
        final SortedSet<Firmware> available = firmwareInventory.get(labelType);
        // Multimap.get never returns null; a label type with no firmware gives an empty set.
        if (available.isEmpty()) {
            return null;
        } else {
            return available.last();
        }
    }

}
