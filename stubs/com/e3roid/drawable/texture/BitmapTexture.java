// Stand-in for the e3roid GL engine's bitmap texture (outside library, not rebuilt): size from the bitmap; GL calls only make ids.
package com.e3roid.drawable.texture;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class BitmapTexture extends Texture {

	private Bitmap bitmap;
	private boolean recycle = false;

	public BitmapTexture(Bitmap bitmap, Texture.Option option) {
		super(option);
		setBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Replaces the bitmap; the size and GL size follow it. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageSize(bitmap.getWidth(), bitmap.getHeight());
	}

	/** When true, the bitmap is recycled once the texture is loaded. */
	public void recycleBitmap(boolean recycle) {
		this.recycle = recycle;
	}

	@Override
	public void loadTexture(GL10 gl) {
		super.loadTexture(gl);
		if (recycle && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
