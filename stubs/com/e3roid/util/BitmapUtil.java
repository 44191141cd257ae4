// Stand-in for the e3roid GL engine's bitmap helper (outside library, not rebuilt): decodes an asset of the running application.
package com.e3roid.util;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtil {

	/** The asset as a bitmap, or null when it cannot be read. */
	public static Bitmap getBitmapFromAsset(String path) {
		Application app = ActivityThread.currentApplication();
		if (app == null) {
			return null;
		}
		try {
			InputStream in = app.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
