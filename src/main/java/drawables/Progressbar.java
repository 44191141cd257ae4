/*
 * Renders an Android ProgressBar layout (bar, value text, icon) off screen into a Bitmap and wraps
 * it in a BitmapSprite for the GL side. setValue redraws only when the icon, progress or text key
 * changes or the sprite's bitmap is gone or recycled, and it raises hasChanged. getSprite hands
 * out the sprite and lowers the flag, so a caller can poll hasChanged to know when to take a new
 * sprite.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.ResourceManager;

public class Progressbar {

	private Bitmap bitmap;
	private View view;
	private ProgressBar bar;
	private TextView value;
	private ImageView icon;
	private BitmapSprite sprite;
	private Canvas canvas;

	private String identifier = "";
	private boolean hasChanged = true;

	/**
	 * Progress drawable bounds taken after the first layout and applied again before each later
	 * redraw.
	 */
	private Rect bounds;

	@SuppressWarnings("deprecation")
	public Progressbar() {

		view = GameActivity.instance.inflate("object_progressbar");
		bar = (ProgressBar) GameActivity.instance.findViewByName(view, "progressbar");
		value = (TextView) GameActivity.instance.findViewByName(view, "progress_value");
		icon = (ImageView) GameActivity.instance.findViewByName(view, "icon");
		
		bar.setMax(100);

	}

	@SuppressWarnings("deprecation")
	public void setValue(int _icon, int progress, String _text) {
		
		// Cache key for the current look, for example "/icon_7_40_4/10" for icon 7, progress 40
		// and text "4/10".
		String _name = "/icon_" + _icon + "_" + progress + "_" + _text;

		if (identifier == null || !this.identifier.equals(_name) || sprite == null || sprite.getBitmap() == null || sprite.getBitmap().isRecycled()) {
			
			if (bar == null || value == null || icon == null) {

				F.debug("Progressbar.setValue() has null elements");
				return;
			}

			identifier = _name;
			hasChanged = true;

			value.setTypeface(ResourceManager.getSerifBoldFont());
			value.setText(_text);
			if (bounds != null)
				bar.getProgressDrawable().setBounds(bounds);
			// Progress is clamped to 0..100 to match the max set in the constructor.
			bar.setProgress(Math.max(0, Math.min(100, progress)));
			icon.setImageResource(_icon);

			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			// Measured unconstrained, so the view takes its natural wrap-content size.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// The bitmap is reused while it is intact and only created when missing or recycled.
			if (canvas == null || bitmap == null || bitmap.isRecycled()) {
				bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
				canvas = new Canvas(bitmap);
			}

			// Clears the reused bitmap to full transparency before the view draws, so no earlier
			// frame shows through.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(canvas);

			if (bounds == null) 
				bounds = bar.getProgressDrawable().getBounds();
			
			// A new sprite wraps the same bitmap each time, under the new identifier.
			sprite = new BitmapSprite(bitmap, identifier, false);
		}
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	public String getIdentifier() {

		return identifier;
	}

	@Override
	public void finalize() {

		clear();

		try {
			super.finalize();
		} catch (Throwable e) {

		}
	}

	public BitmapSprite getSprite() {

		hasChanged = false;

		return sprite;
	}

	/**
	 * Recycling the bitmap makes the next setValue draw into a new one, since its check sees the
	 * sprite's bitmap recycled.
	 */
	public void clear() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
