/*
 * Renders the reset barcode for a range of label ids as Code 128 at 9 pt, using the BATTERY_160
 * display width and a height of 80. There are no assertions, so the test passes as long as
 * rendering throws none of the declared exceptions for any of the ids.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.specific.Code128Code;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.xml.SerializeException;

import org.junit.Test;

public class UpdateImageFactoryTest {

    @Test
    public void resetImageFitsLabels() throws BarcodeException, SerializeException, OptionException {
        // The ids cover a few mixed values plus each hex digit repeated eight times, with FFFFFFFE
        // in place of all F.
        createResetBarcode(LabelId.fromString("B8734000"));
        createResetBarcode(LabelId.fromString("ED00000A"));
        createResetBarcode(LabelId.fromString("ABCDEFAB"));
        createResetBarcode(LabelId.fromString("F0000000"));

        createResetBarcode(LabelId.fromString("11111111"));
        createResetBarcode(LabelId.fromString("22222222"));
        createResetBarcode(LabelId.fromString("33333333"));
        createResetBarcode(LabelId.fromString("44444444"));
        createResetBarcode(LabelId.fromString("55555555"));
        createResetBarcode(LabelId.fromString("66666666"));
        createResetBarcode(LabelId.fromString("77777777"));
        createResetBarcode(LabelId.fromString("88888888"));
        createResetBarcode(LabelId.fromString("99999999"));
        createResetBarcode(LabelId.fromString("AAAAAAAA"));
        createResetBarcode(LabelId.fromString("BBBBBBBB"));
        createResetBarcode(LabelId.fromString("CCCCCCCC"));
        createResetBarcode(LabelId.fromString("DDDDDDDD"));
        createResetBarcode(LabelId.fromString("EEEEEEEE"));
        createResetBarcode(LabelId.fromString("FFFFFFFE"));
    }

    private void createResetBarcode(LabelId labelId) throws BarcodeException, OptionException {
        Code128Code barcode = new Code128Code();
        barcode.setFontSizePt(9);
        // The label id string is the barcode content, and the width argument is the display width
        // of the BATTERY_160 label type.
        barcode.render(labelId.getLabelIdString(), LabelType.BATTERY_160.getDisplayWidth(), 80);
    }

}
