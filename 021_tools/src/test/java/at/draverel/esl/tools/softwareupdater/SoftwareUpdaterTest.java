/*
 * Builds .tgz archives in a temporary folder with Commons Compress and hands them to
 * UpdateDecompressor. The first test unpacks update.xml, parses its new and required versions, and
 * checks SoftwareUpdater.checkVersion for three access point versions. The second unpacks an
 * archive of nested folder entries and checks that the files land under the destination.
 */
package at.draverel.esl.tools.softwareupdater;

import at.draverel.Pair;
import at.draverel.esl.tools.softwareupdater.xml.UpdatePackageXMLSerializer;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A .tgz update package is checked as the updater checks a chosen archive: its update.xml is
 * unpacked and read, and each access point's version is compared with the package's versions.
 */
public class SoftwareUpdaterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testCheckUpdatePackage() throws Exception {
        // New version 1.2.0 build 7, installable over any version at or above 1.0.0.
        byte[] updateXml = "<update required-version=\">=1.0.0\" new-version=\"1.2.0\" build=\"7\" device-mode=\"ACCESSPOINT\"/>"
                .getBytes(StandardCharsets.UTF_8);
        File updatePackage = folder.newFile("ap-update-1.2.0.tgz");
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(updatePackage)));
        TarArchiveEntry entry = new TarArchiveEntry("update.xml");
        // A tar entry needs its size before its data is written, and the size must match the bytes
        // written next.
        entry.setSize(updateXml.length);
        tar.putArchiveEntry(entry);
        tar.write(updateXml);
        tar.closeArchiveEntry();
        // Closing the tar stream also closes the gzip and file streams under it, finishing the
        // archive before it is read.
        tar.close();

        File destination = folder.newFolder("data");
        Assert.assertTrue(UpdateDecompressor.untargz(updatePackage, destination, "update.xml"));
        Pair<Version, RequiredVersion> versions = new UpdatePackageXMLSerializer().parseVersions(new File(destination, "update.xml"));
        Assert.assertEquals("1.2.0", versions.getFirst().getVersionString());
        Assert.assertEquals(7, versions.getFirst().getBuild());

        // 1.1.0 meets >=1.0.0 and is below 1.2.0, so it is to be updated; 1.2.0 equals the new
        // version, so it is up to date; 0.9.0 fails the requirement, so it is a mismatch.
        Assert.assertEquals(SoftwareUpdate.TO_BE_UPDATED, SoftwareUpdater.checkVersion(Version.fromString("1.1.0"), versions.getSecond(), versions.getFirst()));
        Assert.assertEquals(SoftwareUpdate.UP_TO_DATE, SoftwareUpdater.checkVersion(Version.fromString("1.2.0"), versions.getSecond(), versions.getFirst()));
        Assert.assertEquals(SoftwareUpdate.VERSION_MISMATCH, SoftwareUpdater.checkVersion(Version.fromString("0.9.0"), versions.getSecond(), versions.getFirst()));
    }

    /**
     * A packed folder comes out with its content, nested folders included.
     */
    @Test
    public void aDirectoryEntryIsUnpackedWithItsContent() throws Exception {
        File archive = folder.newFile("folder.tgz");
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)));
        for (String name : new String[] {"update/", "update/sub/", "update/sub/a.txt", "update/b.txt"}) {
            TarArchiveEntry entry = new TarArchiveEntry(name);
            // Folder entries, named with a trailing slash, have size 0 and no data; each file
            // entry holds one byte.
            entry.setSize(name.endsWith("/") ? 0 : 1);
            tar.putArchiveEntry(entry);
            if (!name.endsWith("/")) {
                tar.write('x');
            }
            tar.closeArchiveEntry();
        }
        tar.close();

        File destination = folder.newFolder("unpacked");
        Assert.assertTrue(UpdateDecompressor.untargz(archive, destination));
        Assert.assertTrue(new File(destination, "update/sub/a.txt").isFile());
        Assert.assertTrue(new File(destination, "update/b.txt").isFile());
    }
}
