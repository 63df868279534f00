// Small working replacement for the native JPEG compressor NativeUtil, on Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

	private NativeUtil() {
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100) to fileName. optimize (Huffman
	 * table optimisation) has no counterpart in Bitmap.compress and is ignored.
	 */
	public static void compressBitmap(Bitmap bitmap, int quality, String fileName, boolean optimize) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
