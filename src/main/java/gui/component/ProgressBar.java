/*
 * An ImageView that shows a level-driven HUD bar drawable over a fixed background and caches the
 * rendered image in a bitmap. onDraw renders the ImageView content offscreen only when the bitmap
 * is missing or recycled, the size changed, or setImageLevel recorded a new level; otherwise it
 * reuses the cached copy.
 */
package gui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import common.F;

public class ProgressBar extends ImageView {
	
	private Bitmap bm;
	private int prevLevel = 0;
	private int currentLevel = 0;
	/**
	 * Static, so one Paint is created lazily and shared by every instance.
	 */
	private static Paint drawPaint;

	public ProgressBar(Context context) {
		super(context);

		initView();
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}

	private void initView() {
		setImageResource(R.drawable.progressbar_hud);
		setBackgroundResource(R.drawable.hud_back);
	}
	
	@Override
	public void setImageLevel(int level) {
		super.setImageLevel(level);
		
		currentLevel = level;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		if (w>0 && h>0) {
			if (bm==null || bm.isRecycled() || 
				prevLevel!=currentLevel || 
				bm.getWidth()!=w || bm.getHeight()!=h) {
				
				//Recreate bitmap
				bm = F.createTransparentImage(w, h);
				
				Canvas cache = new Canvas(bm);
				// super.onDraw renders the image content into the cache; the background is painted
				// by the view before onDraw runs.
				super.onDraw(cache);
				
				prevLevel = currentLevel;
			}
			
			if (drawPaint==null) {
				drawPaint = new Paint();
				drawPaint.setAntiAlias(true);
				drawPaint.setFilterBitmap(true);
			}
			
			canvas.save();
			if (bm!=null) {
				canvas.drawBitmap(bm, 0, 0, drawPaint);
			}
			
			// Matches the save above, so the parent's canvas state is left as it was.
			canvas.restore();
		} else {
			// With a zero size it requests another draw, so the bitmap gets built once layout
			// gives a size.
			invalidate();
		}
	}
}
