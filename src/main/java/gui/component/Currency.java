/*
 * A View that shows a text value, an optional icon and a progress bar by inflating a layout once
 * into a child view that is never attached, sizing that child to its own measured size and
 * painting it in onDraw. setValue is the entry point: it compares against the stored fields,
 * inflates on first use with a layout picked by showPlus, updates the child widgets, recomputes
 * widths and lays out the child. Text color and gravity stored by setTextColor and initView reach
 * the widgets only on the next setValue that sees a change. setValue needs this view to be
 * measured first, since it sizes the child from getMeasuredWidth and getMeasuredHeight.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import game.Game;

import managers.ResourceManager;

public class Currency extends View {
	
	private ImageView image;
	private TextView value;
	private ImageView left;
	private ImageView right;
	private android.widget.ProgressBar pbar;

	/**
	 * Never added to a parent, so it is measured, laid out and drawn by hand here.
	 */
	private View view;
	private int pbarWidth;

	private String text = "";
	private boolean showPlus = false;
	private int imageResourceId;
	private int gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	private int progress = 0;
	private int textColor = Color.WHITE;
	

	public Currency(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}

	public Currency(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Currency);
		
		// Index 0 supplies the initial text and index 1 the alignment; only "center" in any case
		// changes the default right alignment.
		text = a.getString(0);
		if ("center".equalsIgnoreCase(a.getString(1))) {
			gravity = Gravity.CENTER;
		}
		
		a.recycle();
		
		invalidate();
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
		
		invalidate();
	}
	
	/**
	 * Needs setValue to have run once, since value is only assigned on inflation.
	 */
	public void setTextH(int value) {
		this.value.setTextSize(value);
	}


	public void setValue(String text, int progress, int imageResourceId, boolean showPlus) {
		// Text is compared by reference, so an equal string held in a different object still
		// counts as a change.
		boolean redraw =	text!=this.text || 
				progress!=this.progress || 
				imageResourceId!=this.imageResourceId || 
				showPlus!=this.showPlus;
		
		if(redraw) {
			this.text = text;
			this.progress = progress;
			this.imageResourceId = imageResourceId;
			this.showPlus = showPlus;
			
			
			if (view==null) {
				// The layout is chosen only on first inflation; a later showPlus change updates
				// the field but keeps that layout.
				view = Game.instance.inflate(showPlus?R.layout.currency_plus:R.layout.currency);
				
				image = (ImageView)view.findViewById(R.id.currency_image);
				value = (TextView)view.findViewById(R.id.currency_value);
				left = (ImageView)view.findViewById(R.id.currency_left);
				right = (ImageView)view.findViewById(R.id.currency_right);
				pbar = (android.widget.ProgressBar)view.findViewById(R.id.currency_progress);
			}
			
			value.setTypeface(ResourceManager.getBoldFont());
			value.setGravity(gravity);
			value.setTextColor(textColor);
			value.setText(text);
			
			// Progress uses a 0 to 10000 scale, so 2500 fills a quarter of the bar.
			pbar.setMax(10000);
			pbar.setProgress(progress);
			
			// Ids of 0 or 1 hide the icon; a later real id shows it again.
			if (imageResourceId>1) {
				image.setImageResource(imageResourceId);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			
			//Measurements
			int leftMargin = ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).leftMargin;
			int totalWidth = getMeasuredWidth();
			int totalHeight = getMeasuredHeight();
			int leftSideWidth = left.getMeasuredWidth();
			int rightSideWidth = right.getMeasuredWidth();
			
			// Example: width 300, left margin 10, left cap 20 and right cap 20 give a 250 px bar.
			this.pbarWidth = totalWidth - leftMargin - leftSideWidth - rightSideWidth;
			
			value.getLayoutParams().height = totalHeight;
			value.getLayoutParams().width = totalWidth;
			pbar.getLayoutParams().width = pbarWidth;
			
			view.setLayoutParams(new LinearLayout.LayoutParams(totalWidth, totalHeight));
			// Measured without constraints; the layout call then forces the child to exactly this
			// view's bounds.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, totalWidth, totalHeight);

			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is painted until setValue has inflated the child.
		if (view!=null) {
			view.draw(canvas);
		}
	}
}
