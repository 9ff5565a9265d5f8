/*
 * Turns a string into a square barcode image with ZXing. The constructor fixes the text, the
 * format and the requested side length. encodeAsBitmap renders the resulting bit matrix as an
 * opaque black-and-white ARGB bitmap.
 */
package qr.encoder;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/*
 * Encodes text into a square barcode bitmap; the type "TEXT_TYPE" encodes the data as it is
 */
public class QRCodeEncoder {

	private final String contents;
	private final BarcodeFormat format;
	private final int dimension;

	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// The format name must match a BarcodeFormat constant such as "QR_CODE"; any other string
		// makes valueOf throw IllegalArgumentException.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		// The writer can return a matrix larger than requested when the code needs more room, so
		// the bitmap size is read back from the matrix instead of taken from dimension.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are laid out row by row: (x, y) sits at y*width+x, so (3, 2) in a 100-wide
			// matrix is index 203. Set modules are black and the rest white.
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
