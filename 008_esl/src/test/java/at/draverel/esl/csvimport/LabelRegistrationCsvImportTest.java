/*
 * Feeds CSV text through LabelRegistrationCsvImport and checks the registrations it returns: label
 * ids, tags and pins, and that a registration code with a wrong checksum is refused.
 */
package at.draverel.esl.csvimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.draverel.esl.core.LabelRegistration;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LabelRegistrationCsvImportTest {

    /**
     * The server's label import: a label id with its tags, and a registration code that brings
     * the label's pin; comment lines are skipped.
     */
    @Test
    public void importsLabelIdsWithTagsAndRegistrationCodes() throws Exception {
        // The text has three lines. The comment line yields nothing. The label line expects no
        // pin, and its tags come back upper-cased, with the space and the hyphen turned into
        // underscores. For the code line the test expects label B3001235 with the given pin and no
        // tags.
        String csv = "# labels\nB3001234;shelf a,promo-2\nkpv6rBp3hDy\n";
        List<LabelRegistration> registrations = new LabelRegistrationCsvImport().importFromStream(
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, registrations.size());
        assertEquals("B3001234", registrations.get(0).getLabelId().getLabelIdString());
        assertNull(registrations.get(0).getPin());
        assertEquals(ImmutableSet.of("SHELF_A", "PROMO_2"), registrations.get(0).getTags());
        assertEquals("B3001235", registrations.get(1).getLabelId().getLabelIdString());
        assertEquals(0x1234L, registrations.get(1).getPin().toLong());
        assertEquals(Collections.emptySet(), registrations.get(1).getTags());
    }

    /** Columns after the tags are ignored, and the tags are still read. */
    @Test
    public void readsTheTagsOfARecordWithFurtherColumns() throws Exception {
        // Only the second column is read as tags; "aisle 4" in the third column does not show up.
        List<LabelRegistration> registrations = new LabelRegistrationCsvImport().importFromStream(
                new ByteArrayInputStream("B3001234;promo;aisle 4\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(ImmutableSet.of("PROMO"), registrations.get(0).getTags());
    }

    @Test(expected = SerializeException.class)
    public void refusesARegistrationCodeWithAWrongChecksum() throws Exception {
        // This code differs from the valid one in the test above only in its last character.
        new LabelRegistrationCsvImport().importFromStream(new ByteArrayInputStream("kpv6rBp3hDz\n".getBytes(StandardCharsets.UTF_8)));
    }
}
