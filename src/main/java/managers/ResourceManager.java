package managers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import common.F;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps from the assets (paths like "images/...") and the fonts of the game (system typefaces).
 */
public class ResourceManager {

	private static AssetManager getAssets() {
		return DataCollectionManager.getContext().getAssets();
	}

	/**
	 * Null when the asset is missing or cannot be decoded.
	 */
	private static Bitmap decode(String assetPath, Bitmap.Config config) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps the decoded bitmap at the asset's own pixel size, which getBitmapUnscaled
			// promises.
			options.inScaled = false;
			options.inPreferredConfig = config;
			InputStream in = getAssets().open(assetPath);
			result = BitmapFactory.decodeStream(in, null, options);
			in.close();
		}
		catch (IOException e) {
			F.debug(e);
		}
		return result;
	}

	public static boolean assetExists(String assetPath) {
		try {
			// Opening and closing the stream is the existence test. Any IOException counts as
			// missing, not just a file that is absent.
			getAssets().open(assetPath).close();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Native pixel size, no density scaling.
	 */
	public static Bitmap getBitmapUnscaled(String assetPath) {
		return decode(assetPath, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Only the alpha channel, for hit tests (getPixel is 0 where the image is transparent).
	 */
	public static Bitmap getAlphaBitmapUnscaled(String assetPath) {
		return decode(assetPath, Bitmap.Config.ALPHA_8);
	}

	/**
	 * Scaled to exactly width x height.
	 */
	public static Bitmap getBitmap(String assetPath, int width, int height) {
		Bitmap original = getBitmapUnscaled(assetPath);
		// At the exact size the decoded bitmap itself is returned, with no second copy.
		if (original == null || (original.getWidth() == width && original.getHeight() == height))
			return original;

		// createScaledBitmap rejects sizes of 0 or less, so a zero or negative size gives 1 pixel
		// in that direction.
		Bitmap result = Bitmap.createScaledBitmap(original, Math.max(1, width), Math.max(1, height), true);
		// createScaledBitmap may hand back the original (e.g. width 0 asked of a bitmap 1 pixel
		// wide). Recycling it then would free the result.
		if (result != original)
			original.recycle();
		return result;
	}

	/* Fonts */

	public static Typeface getSerifBoldFont() {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}

	public static Typeface getSerifFont() {
		return Typeface.SERIF;
	}

	public static Typeface getBoldFont() {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getFont() {
		return Typeface.DEFAULT;
	}

	public static Typeface getLabelFont() {
		return Typeface.DEFAULT_BOLD;
	}
}
