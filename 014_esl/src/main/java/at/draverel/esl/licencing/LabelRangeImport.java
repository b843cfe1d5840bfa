/*
 * Parses label address ranges, one per line, from a stream, string or file into a list of
 * Range<Address> kept in input order. The string and file entry points wrap their source as an
 * InputStream, pass it to readLabelRangesFromStream and close it afterwards. That method wraps the
 * stream in a BufferedReader for readLabelRanges, which calls readLine once per line. I/O and
 * number format errors surface as SerializeException.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.input.ReaderInputStream;
import org.apache.commons.lang.StringUtils;

public class LabelRangeImport {
    static ESLLogger logger = ESLLogger.getLogger(LabelRangeImport.class);


    public List<Range<Address>> readLabelRangesFromStream(InputStream inputStream) throws SerializeException {

        // Decodes with the platform default charset; the caller's stream is left open here.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

        return readLabelRanges(br);
    }

    public List<Range<Address>> readLabelRangesFromString(String str) throws SerializeException {

        InputStream inputStream = null;
        try {
            // Turning the string back into bytes lets it reuse the stream path; the finally block
            // closes it even when parsing fails.
            inputStream = new ReaderInputStream(new BufferedReader(new StringReader(str)));

            return readLabelRangesFromStream(inputStream);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    public List<Range<Address>> readLabelRangesFromFile(File labelFile) throws SerializeException {
        InputStream labelInputStream = null;
        try {
            labelInputStream = new FileInputStream(labelFile);

            return readLabelRangesFromStream(labelInputStream);
        } catch (final IOException e) {
            throw new SerializeException(e);
        } finally {
            StreamUtils.close(labelInputStream);
        }
    }


    protected List<Range<Address>> readLabelRanges(BufferedReader br) throws SerializeException {
        try {
            List<Range<Address>> labels = new ArrayList<>();
            // Each line yields exactly one range, so duplicate or overlapping lines are kept as
            // they appear.
            String line = br.readLine();

            while (line != null) {

                labels.add( readLine(line) );

                line = br.readLine();
            }

            return labels;
        } catch (final IOException e) {
            throw new SerializeException(e);
        }
    }

    private Range<Address> readLine(String s) throws SerializeException {

        // The line is trimmed and split on ';', and adjacent separators give no empty tokens. A
        // blank line therefore gives zero tokens and is rejected, and any tokens after the second
        // are ignored.
        String[] tokens = StringUtils.split(s.trim(), ";");
        Address start = null;
        Address end   = null;

        try {
            if (tokens == null || tokens.length == 0) {
                throw new SerializeException("Invalid label file format");
            }

            if (tokens.length == 1) {
                start = Address.fromString(tokens[0]);
                end   = start;
            } else {
                start = Address.fromString(tokens[0]);
                try {
                    // An unparsable end falls back to a single-address range, so "A;x" yields
                    // A..A. An unparsable start fails the whole import.
                    end = Address.fromString(tokens[1]);
                } catch (NumberFormatException ignore) {
                    end = start;
                }
            }


        } catch (final NumberFormatException e) {
            throw new SerializeException(e);
        }

        return new Range<>(start, end);
    }
}
