/*
 * Encodes text as a QR code and scales it into a bit matrix at least as large as requested. encode
 * validates the input and reads the error correction and margin hints. Encoder builds the module
 * grid, and renderResult draws each dark module as a square block, centred in the output.
 */
package com.google.zxing.g;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

public final class QRCodeWriter implements Writer {
   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
      // Same as the hinted form with no hints: error correction L and a 4-module margin.
      return encode(contents, format, width, height, null);
   }

   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
      if (contents.isEmpty()) {
         throw new IllegalArgumentException("Found empty contents");
      } else if (format != BarcodeFormat.QR_CODE) {
         throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
      } else if (width < 0 || height < 0) {
         throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
      } else {
         ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
         int quietZone = 4;
         if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
               // The hint's toString must name a level (L, M, Q or H), so either the enum or its
               // name as a string works.
               errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
               // Accepts an Integer or a numeric string; the margin counts modules, not pixels.
               quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
         }

         return renderResult(Encoder.encode(contents, errorCorrectionLevel, hints), width, height, quietZone);
      }
   }

   private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
      ByteMatrix matrix = code.getMatrix();
      if (matrix == null) {
         throw new IllegalStateException();
      } else {
         // Example: a 21x21 code with margin 4 needs 29 modules each way. For a 100x100 request,
         // multiple is min(100/29, 100/29) = 3, the code spans 63 pixels, and leftPadding =
         // topPadding = (100 - 63) / 2 = 18. For 0x0 the output is 29x29 with multiple 1 and
         // padding (29 - 21) / 2 = 4, the margin itself. Padding comes from the bare code, so the
         // margin results from centring.
         int matrixWidth = matrix.getWidth(),
                 matrixHeight = matrix.getHeight(),
                 qrWidth = matrixWidth + (quietZone << 1),
                 qrHeight = matrixHeight + (quietZone << 1),
                 outputWidth = Math.max(width, qrWidth),
                 outputHeight = Math.max(height, qrHeight),
                 multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight),
                 leftPadding = (outputWidth - matrixWidth * multiple) / 2,
                 topPadding = (outputHeight - matrixHeight * multiple) / 2,
                 startY = topPadding;

         // Starts all white; only dark modules are set.
         BitMatrix out =new BitMatrix(outputWidth, outputHeight);

         // Each module row covers a band of multiple pixel rows beginning at startY.
         for(int y = 0; y < matrixHeight; startY += multiple) {
            int startX = leftPadding;

            for(int x = 0; x < matrixWidth; startX += multiple) {
               if (matrix.get(x, y) == 1) {
                  // Fills a multiple by multiple square, e.g. 3x3 pixels in the example above.
                  out.setRegion(startX, startY, multiple, multiple);
               }
               x ++;
            }

            y ++;
         }
         return out;
      }
   }
}
