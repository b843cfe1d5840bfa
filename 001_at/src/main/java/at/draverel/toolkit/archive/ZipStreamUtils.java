/*
 * Converts between a zip byte stream and a map of entry names to in-memory ByteArrayInputStreams.
 * createZipStream writes each map entry as one archive entry using Commons Compress, and
 * unzipStream reads the entries back with java.util.zip, holding each one fully in memory. Both
 * close their zip stream in a finally block through StreamUtils.
 */
package at.draverel.toolkit.archive;

import at.draverel.toolkit.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;

public class ZipStreamUtils {

    public static void createZipStream(OutputStream outputStream, Map<String, ByteArrayInputStream> entries) throws IOException {
        ZipArchiveOutputStream zipArchiveOutputStream = null;
        try {
            zipArchiveOutputStream = new ZipArchiveOutputStream(outputStream);
            for (Map.Entry<String, ByteArrayInputStream> entry : entries.entrySet()) {
                ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(entry.getKey());
                // available() on a ByteArrayInputStream is its count of unread bytes, and the copy
                // below reads each stream to its end, so passing the same map a second time writes
                // empty entries.
                zipArchiveEntry.setSize(entry.getValue().available());
                zipArchiveOutputStream.putArchiveEntry(zipArchiveEntry);
                IOUtils.copy(entry.getValue(), zipArchiveOutputStream);
                zipArchiveOutputStream.closeArchiveEntry();
            }
            zipArchiveOutputStream.finish();
        } finally {
            StreamUtils.close(zipArchiveOutputStream);
        }
    }

    public static Map<String, ByteArrayInputStream> unzipStream(InputStream inputStream) throws IOException {
        Map<String, ByteArrayInputStream> streams = new HashMap<>();
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(IOUtils.toByteArray(zipInputStream));
                // A repeated entry name keeps only the last entry's bytes, and the HashMap does
                // not keep the archive's entry order.
                streams.put(entry.getName(), byteArrayInputStream);
            }
        } finally {
            StreamUtils.close(zipInputStream);
        }
        return streams;
    }

}
