/*
 * A TextView with the custom font that can add a colored shadow outline from layout attributes and
 * can overlay a strike image when flagged. The outline is set once in initView, while the strike
 * flag is checked on every draw.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import gui.Window;

import managers.ResourceManager;

public class TextStrokeView extends TextView {
	private boolean strikeThrough = false;

	public TextStrokeView(Context context) {
		super(context);
	}

	public TextStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TextStrokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextStrokeView);

		// Index 0 enables the outline and index 2 gives its color, white by default; index 1 is
		// not read here.
		boolean stroke = a.getBoolean(0, false);
		int strokeColor = a.getColor(2, Color.WHITE);
		
		a.recycle();
		
		if (stroke) {
			this.setShadowLayer(2, 0.3f, 0.3f, strokeColor);
		}
		
		Window.setCustomFont(this);
	}
	
	public void setStrikeThrough(boolean isStriked) {
		// Does not invalidate, so the change shows on the next redraw.
		this.strikeThrough = isStriked;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (strikeThrough) {
			Bitmap strike = ResourceManager.getBitmapUnscaled("images/red_strike.png");
			// On each draw where the strike is shown, the image is stretched to the view's full
			// measured width and height.
			strike = Bitmap.createScaledBitmap(strike, getMeasuredWidth(), getMeasuredHeight(), true);
			canvas.drawBitmap(strike, 0, 0, null);
		}
	}
}
