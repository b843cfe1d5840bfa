/*
 * Reads label addresses from a stream, string or file into a sorted set, expanding each
 * "start;end" line into every address of that range. The string and file entry points wrap their
 * source as an InputStream and delegate to readLabelsFromStream, which hands a BufferedReader to
 * readLabels. readLine then adds each line's addresses to the one shared set. A single malformed
 * line aborts the whole import with SerializeException.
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.input.ReaderInputStream;
import org.apache.commons.lang.StringUtils;

public class LabelSetImport {
    static ESLLogger logger = ESLLogger.getLogger(LabelSetImport.class);


    public Set<Address> readLabelsFromStream(InputStream inputStream) throws SerializeException {

        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

        return readLabels(br);
    }

    public Set<Address> readLabelsFromString(String input) throws SerializeException {

        return readLabelsFromStream(new ReaderInputStream(new StringReader(input)));
    }

    public Set<Address> readLabelsFromFile(File labelFile) throws SerializeException {
        InputStream labelInputStream = null;
        try {
            labelInputStream = new FileInputStream(labelFile);

            return readLabelsFromStream(labelInputStream);
        } catch (final FileNotFoundException e) {
            throw new SerializeException(e);
        } finally {
            StreamUtils.close(labelInputStream);
        }
    }


    protected Set<Address> readLabels(BufferedReader br) throws SerializeException {
        try {
            // A TreeSet drops duplicates from repeated or overlapping lines and keeps addresses in
            // their natural order.
            SortedSet<Address> labels = new TreeSet<>();
            String line = br.readLine();

            while (line != null) {

                readLine(line, labels);

                line = br.readLine();
            }

            return labels;
        } catch (final IOException e) {
            throw new SerializeException(e);
        }
    }

    private void readLine(String s, Set<Address> labels) throws SerializeException {

        // Unlike the range import, the line is not trimmed, so surrounding whitespace stays part
        // of the token passed to Address.fromString. A blank line splits into zero tokens and
        // falls to the error branch below.
        String[] tokens = StringUtils.split(s, ";");
        Address start = null;
        Address end   = null;

        try {
            if (tokens == null) {
                throw new SerializeException("Invalid label file format");
            }

            if (tokens.length == 1) {

                labels.add( Address.fromString(tokens[0]) );
            } else if (tokens.length == 2) {

                start = Address.fromString(tokens[0]);
                end   = Address.fromString(tokens[1]);

                // Iterating the Range yields the addresses it contains, and each one is added on
                // its own, so a wide range grows the set by its full size.
                Range<Address> range = new Range<>(start, end);

                for (Address address : range) {
                    labels.add(address);
                }
            } else {

                // Lines with three or more fields, or with none, are rejected rather than cut
                // down.
                throw new SerializeException("Invalid label file format");
            }

        } catch (final NumberFormatException e) {
            throw new SerializeException(e);
        }
    }

}
