/*
 * Encodes a text as a QR code with ZXing and copies the bit matrix into an ARGB bitmap, black
 * where a module is set and white elsewhere. forText makes the generator, the chainable setSize
 * sets the requested size (zero until it is called), and build draws it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a text as a QR code bitmap, black on white.
 */
public class QrCodeGenerator {
    private final String text;
    private int width;
    private int height;

    private QrCodeGenerator(String text) {
        this.text = text;
    }

    public static QrCodeGenerator forText(String text) {
        return new QrCodeGenerator(text);
    }

    public QrCodeGenerator setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Returns null when the text can't be encoded (too long for a QR code).
     */
    public Bitmap build() {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            return null;
        }
        // The bitmap takes the matrix's own size, which ZXing may make larger than the requested
        // one when the code needs more room.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: with w = 3, the module at x = 1, y = 2 lands at 2 * 3 + 1 = 7.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
