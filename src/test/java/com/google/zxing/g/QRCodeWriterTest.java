/*
 * Tests QRCodeWriter's output size, input checks and hints, using the BitMatrix it returns. Each
 * test encodes with one shared writer. The helper reads the enclosing rectangle of set (dark)
 * modules. A version 1 symbol has finder patterns in three corners, so that rectangle is the whole
 * 21-module symbol. The size checks compare this rectangle with scaling by a whole factor and
 * centring.
 */
package com.google.zxing.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class QRCodeWriterTest {
    private final QRCodeWriter writer = new QRCodeWriter();

    /** The set modules' bounds: left, top, width, height. */
    private static int[] code(BitMatrix matrix) {
        return matrix.getEnclosingRectangle();
    }

    @Test
    public void encodesAtLeastTheAskedSizeCentredAndScaledByAWholeFactor() throws Exception {
        // "hello" is a version 1 code: 21 modules, 29 with the default quiet zone.
        BitMatrix matrix = writer.encode("hello", BarcodeFormat.QR_CODE, 100, 120);
        assertEquals(100, matrix.getWidth());
        assertEquals(120, matrix.getHeight());
        int[] code = code(matrix);
        // The module count with the quiet zone is 29, and the scale is the smaller whole fit: 100
        // / 29 = 3 and 120 / 29 = 4, so 3, giving a 63-pixel symbol.
        assertEquals(3 * 21, code[2]);
        assertEquals(3 * 21, code[3]);
        // The leftover space is halved with floor division: (100 - 63) / 2 = 18 pixels left and
        // (120 - 63) / 2 = 28 pixels top.
        assertEquals((100 - 63) / 2, code[0]);
        assertEquals((120 - 63) / 2, code[1]);

        // A requested size of 0 is raised to the 29-module minimum at scale 1, so the symbol
        // starts after the four-module quiet zone.
        BitMatrix smallest = writer.encode("hello", BarcodeFormat.QR_CODE, 0, 0);
        assertEquals(29, smallest.getWidth());
        assertEquals(4, code(smallest)[0]);
    }

    @Test
    public void refusesEmptyContentsOtherFormatsAndNegativeSizes() {
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("a", BarcodeFormat.EAN_13, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("a", BarcodeFormat.QR_CODE, -1, 10));
    }

    @Test
    public void readsTheErrorCorrectionAndMarginHints() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, "0");
        // The margin hint of 0 leaves the bare 21 modules, so corner (0, 0) falls inside the
        // top-left finder pattern and is dark.
        BitMatrix noMargin = writer.encode("hello", BarcodeFormat.QR_CODE, 0, 0, hints);
        assertEquals(21, noMargin.getWidth());
        assertTrue(noMargin.get(0, 0));

        String text = "a text long enough to need a bigger version at level H";
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        int atH = writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, hints).getWidth();
        // The hints still hold margin 0 for atH. The 8 subtracted here is the default four-module
        // margin on each side, so both widths are bare symbol sizes. Level H spends more codewords
        // on correction than the default level L, so this text needs a larger version.
        int atL = writer.encode(text, BarcodeFormat.QR_CODE, 0, 0).getWidth() - 8;
        assertTrue(atH > atL);
        // The top-left finder pattern spans modules 0 to 6, so (7, 7) is in the light separator
        // beside it.
        assertFalse(noMargin.get(7, 7));
    }
}
