package at.draverel.esl.tools.softwareupdater;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Extracts a single entry from a .tar.gz in two passes: gunzip to a temporary .tar beside the
 * archive, then scan that tar's entries.
 */
public class UpdateDecompressor {
    static ESLLogger logger = ESLLogger.getLogger(UpdateDecompressor.class);

    /**
     * Extract the specified update out of the tar.gz file
     *
     * @param targzFile                the .tar.gz file
     * @param destinationFile          the destination where the file should be extracted
     * @param specifiedFileToUntarFrom the file which should be untared
     * @return <code>true</code> if the file was decompressed.
     */
    public static boolean untargz(File targzFile, File destinationFile, String specifiedFileToUntarFrom) {

        String path = targzFile.getAbsolutePath();

        // strip the archive extensions, then decompress into a temporary .tar next to the archive
        while (path.endsWith(".tar") || path.endsWith(".gz") || path.endsWith(".tgz")) {
            path = path.substring(0, path.lastIndexOf("."));
        }

        // For example, "/u/fw.tar.gz" loses ".gz" and then ".tar", giving "/u/fw.tar". "/u/fw.tgz"
        // also becomes "/u/fw.tar".
        path = path + ".tar";

        FileInputStream fileInputStream = null;
        GZIPInputStream gZIPInputStream = null;
        FileOutputStream fileOutputStream = null;
        TarArchiveInputStream ti = null;

        try {
            fileInputStream = new FileInputStream(targzFile);
            gZIPInputStream = new GZIPInputStream(fileInputStream);
            fileOutputStream = new FileOutputStream(new File(path));
            IOUtils.copy(gZIPInputStream, fileOutputStream);
            // Both streams are closed before the .tar is reopened, so the decompressed bytes are
            // fully on disk when reading starts.
            gZIPInputStream.close();
            fileOutputStream.close();
            ti = new TarArchiveInputStream(new FileInputStream(path));

            TarArchiveEntry entry = ti.getNextTarEntry();
            while (entry != null) {
                logger.info(entry.getName());
                // When a name is given, only the entry with exactly that name is unpacked. When it
                // is null, the first entry is. Either way, at most one entry is extracted.
                if (specifiedFileToUntarFrom != null && !specifiedFileToUntarFrom.equals(entry.getName())) {
                    entry = ti.getNextTarEntry();
                    continue;
                }

                logger.info("Unpacking file: %s", specifiedFileToUntarFrom);
                unpackEntries(ti, entry, destinationFile);
                StreamUtils.close(ti);
                FileUtils.deleteQuietly(new File(path));
                return true;
            }
            // Reached when the archive has no entries or none matches the name.
            return false;

        } catch (Exception exc) {
            logger.warn("Error unpacking file: %s", specifiedFileToUntarFrom);
            logger.logException(exc);
            return false;
        } finally {
            StreamUtils.close(ti);
            StreamUtils.close(gZIPInputStream);
            StreamUtils.close(fileInputStream);
            StreamUtils.close(fileOutputStream);
            File tarFile = new File(path);
            if (tarFile.exists())
                FileUtils.deleteQuietly(tarFile);
        }
    }

    /**
     * Extract the file from the tar.gz file
     *
     * @param targzFile       the .tar.gz file
     * @param destinationFile the destination where the file should be extracted
     * @return <code>true</code> if the file was decompressed.
     */
    public static boolean untargz(File targzFile, File destinationFile) {
        return untargz(targzFile, destinationFile, null);
    }


    private static void unpackEntries(TarArchiveInputStream tarIn, TarArchiveEntry entry, File outputDir) throws IOException {
        BufferedOutputStream bos;
        // A directory entry creates the directory, then unpacks the entries that follow it in the
        // stream under its name. A file entry gets its parent directories created first.
        if (entry.isDirectory()) {
            File subDir = resolveEntryFile(outputDir, entry.getName());
            subDir.mkdirs();

            for (TarArchiveEntry dirEntry = tarIn.getNextTarEntry(); dirEntry != null && dirEntry.getName().startsWith(entry.getName()); dirEntry = tarIn.getNextTarEntry()) {
                if (dirEntry.isDirectory()) {
                    resolveEntryFile(outputDir, dirEntry.getName()).mkdirs();
                } else {
                    unpackEntries(tarIn, dirEntry, outputDir);
                }
            }
            return;
        } else {

            File file = resolveEntryFile(outputDir, entry.getName());
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
        }
        try {
            // The entry is copied from the tar stream in chunks until its end.
            IOUtils.copy(tarIn, bos);
        } finally {

            bos.close();
        }
    }

    /**
     * The canonical target must be outputDir itself or lie beneath it; otherwise IOException. For
     * example, base "/out" with entry "../etc/x" resolves to "/etc/x" and is rejected. The
     * separator is appended so "/out2/x" is not taken as inside "/out".
     */
    private static File resolveEntryFile(File outputDir, String entryName) throws IOException {
        File base = outputDir.getCanonicalFile();
        File file = new File(outputDir, entryName).getCanonicalFile();
        if (!file.equals(base) && !file.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator)) {
            throw new IOException("Archive entry is outside of the destination directory: " + entryName);
        }
        return file;
    }


}
