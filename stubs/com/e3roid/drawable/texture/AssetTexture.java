// Stand-in for the e3roid GL engine's asset texture (outside library, not rebuilt): size from the asset's bounds; GL calls only make ids.
package com.e3roid.drawable.texture;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class AssetTexture extends Texture {

	/** Size used when the asset cannot be read. */
	private static final int DEFAULT_SIZE = 16;

	public static enum Filter {
		RED, GRAY, GREEN, SEMI_TRANSPARENT, BLUE
	}

	protected Filter filter;
	private final String path;

	public AssetTexture(String assetPath, Texture.Option option) {
		super(option);
		this.path = assetPath;
		int w = DEFAULT_SIZE, h = DEFAULT_SIZE;
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			try {
				InputStream in = app.getAssets().open(assetPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
				if (opts.outWidth > 0 && opts.outHeight > 0) {
					w = opts.outWidth;
					h = opts.outHeight;
				}
			} catch (Exception e) {
				// missing asset: default size
			}
		}
		setImageSize(w, h);
	}

	@Override
	public String describe() {
		return path + " " + super.describe() + (filter != null ? " " + filter : "");
	}
}
