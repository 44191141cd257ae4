package managers;

import android.graphics.Bitmap;

import common.F;

import definitions.ObjectDefinition;

import engine.Tile;

import game.GameState;

import java.util.Arrays;

import objects.DestinationForPassengers;
import objects.GridObject;

/**
 * Category tests, shop rules and images of the object keys of files/objects.properties.
 * The category tests read only the key arrays of GridObject (ObjectDefinition calls them).
 */
public class ObjectManager {

	/* Categories */

	public static boolean isAirplane(String key) {
		// Airplanes are recognized by the "plane" prefix alone. A null key is never an airplane.
		return key != null && key.startsWith("plane");
	}

	public static boolean isAccomodation(String key) {
		return Arrays.asList(GridObject.ACCOMODATION).contains(key);
	}

	public static boolean isAttraction(String key) {
		return Arrays.asList(GridObject.ATTRACTION).contains(key);
	}

	public static boolean isDecoration(String key) {
		return Arrays.asList(GridObject.DECORATION).contains(key);
	}

	public static boolean isHouse(String key) {
		return Arrays.asList(GridObject.HOUSE).contains(key);
	}

	public static boolean isLandmark(String key) {
		return Arrays.asList(GridObject.LANDMARK).contains(key);
	}

	/**
	 * Ground a building of this key stands on: property "surface", LAND when there is none.
	 */
	public static Tile.Type getTileType(String key) {
		String surface = ObjectDefinition.getProperty(key, "surface");
		// An unknown surface name throws IllegalArgumentException from valueOf.
		return (surface == null || surface.equals("") ? Tile.Type.LAND : Tile.Type.valueOf(surface));
	}

	/* Shop rules */

	public static int getUnlockLevel(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
	}

	public static boolean isLocked(String key) {
		// Without unlockLevel the level is 0, so the key is never locked.
		return getUnlockLevel(key) > GameState.getLevel();
	}

	/**
	 * For sale: the key has a cash or diamond price in the definitions and forSale is not "false".
	 */
	public static boolean isAvailableForSale(String key) {
		// A price in either currency is enough. Only a forSale of exactly "false" hides the key.
		return (!ObjectDefinition.getPropertySafe(key, "constructionCash").equals("") || !ObjectDefinition.getPropertySafe(key, "constructionDiamonds").equals(""))
				&& !ObjectDefinition.getPropertySafe(key, "forSale").equals("false");
	}

	public static int bronzeMedalsNeededToBuild(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "bronzemedals"), 0);
	}

	public static int silverMedalsNeededToBuild(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "silvermedals"), 0);
	}

	public static int goldMedalsNeededToBuild(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "goldmedals"), 0);
	}

	/**
	 * Only keys with a maxFacilities above 0 have a cap.
	 */
	public static boolean maximumFacilitiesReached(String key) {
		int max = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
		// Reached when the count equals the cap. For example, with max 3 and 3 built, this is
		// true.
		return max > 0 && GameState.countFacilities(key) >= max;
	}

	/**
	 * Diamond price once the cap is reached (the property still says gold; gold became diamonds).
	 */
	public static long getDiamondsCostWhenMaximumReached(String key) {
		return F.toLong(ObjectDefinition.getProperty(key, "constructionGoldWhenMaxReached"), 0L);
	}

	/* Images */

	/**
	 * Airplanes: images/airplanes/<key>_preview.png. Others: images/objects/<key>[_i<n>][_f<n>].png,
	 * with image index and frame counted from 1 in the name and left out when 0. Level, preview
	 * and gray do not change the file (previews are the sprite, gray is made in code).
	 */
	public static String getImageFileName(String key, Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
		if (isAirplane(key))
			return "images/airplanes/" + key + "_preview.png";

		// The index and frame get 1 added in the name. Index 1 and frame 0 give "<key>_i2.png",
		// and index 2 and frame 1 give "<key>_i3_f2.png".
		return "images/objects/" + key
				+ (imageIndex != null && imageIndex > 0 ? "_i" + (imageIndex + 1) : "")
				+ (frame != null && frame > 0 ? "_f" + (frame + 1) : "")
				+ ".png";
	}

	public static Bitmap getBitmapUnscaled(String key, int level) {
		return ResourceManager.getBitmapUnscaled(getImageFileName(key, level, 0, 0, false, false));
	}

	/**
	 * A new bitmap on every call (callers recycle it).
	 */
	public static Bitmap getAlphaBitmapUnscaled(String key, int level) {
		return ResourceManager.getAlphaBitmapUnscaled(getImageFileName(key, level, 0, 0, false, false));
	}

	public static Bitmap getPreviewBitmap(String key) {
		return getPreviewBitmap(key, 0);
	}

	public static Bitmap getPreviewBitmap(String key, int level) {
		return ResourceManager.getBitmapUnscaled(getImageFileName(key, level, 0, 0, true, false));
	}

	public static Bitmap getGrayPreviewBitmap(String key) {
		Bitmap preview = getPreviewBitmap(key);
		// The gray copy is made before the preview is recycled, and only the copy is returned.
		Bitmap gray = F.toGrayscale(preview);
		if (preview != null)
			preview.recycle();
		return gray;
	}

	/**
	 * Image of a destination key, loaded anew.
	 */
	public static Bitmap getBitmapSkipCache(String key) {
		// Builds a new DestinationForPassengers on every call to get the image.
		return new DestinationForPassengers(key).getBitmap();
	}
}
