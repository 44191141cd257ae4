/*
 * A TextView styled as a button whose background drawable is picked from its color name and
 * pressed state, and whose click listener is kept privately and fired from two paths. initView
 * reads the color from layout attributes, applies shadow, font and centering, then installs a
 * touch listener and a platform click listener. Both handlers share lastClick, so a tap delivered
 * through both within 200 ms reaches the listener once. setSelected and setColor restyle only when
 * the value actually changes. Only the attribute-taking constructors run initView, so the
 * Context-only one keeps the plain TextView look.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import gui.Window;

public class Button extends TextView {

	/**
	 * Kept here instead of passed to super so both internal handlers can call it after their 200
	 * ms check.
	 */
	private View.OnClickListener listener;
	private boolean selected = false;
	private String color = "green";
	/**
	 * Time in ms of the last delivered click, shared by the touch and click handlers so a second
	 * delivery within 200 ms is dropped.
	 */
	private long lastClick = 0;

	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/* (non-Javadoc)
	 * @see android.view.View#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean selected) {
		// The touch listener calls this on every DOWN, UP and CANCEL, so the guard avoids
		// reloading the same background.
		if (this.selected!=selected) {
			this.selected = selected;
			super.setSelected(selected);
			checkStyle();
			invalidate();
		}
	}

	public void setColor(String color) {
		if (!this.color.equals(color)) {
			this.color = color;
			checkStyle();
			invalidate();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
		
		// Index 0 is the first attribute of R.styleable.Button; when it is absent the default
		// "green" stays.
		String colorAttr = a.getString(0);
		if (colorAttr != null) {
			color = colorAttr;
		}

		a.recycle();
		this.setShadowLayer(2, 0.3f, 0.3f, Color.BLACK);
		Window.setCustomFont(this);
		checkStyle();
		setGravity(Gravity.CENTER);

		//Click Listener
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					setSelected(true);
				} else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
					setSelected(false);
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					setSelected(false);
					
					long nowTime = System.currentTimeMillis();
					// A finger released outside the button aborts the tap.
					if ((nowTime-lastClick)>=200 && event.getX()>=0 && event.getY()>=0 && event.getX()<v.getWidth() && event.getY()<v.getHeight()) {
						lastClick = nowTime;
						if (listener!=null) {
							listener.onClick(v);
						}
					}
				}
				
				// Returning false lets the view's own click handling run too; that call arrives in
				// the same millisecond, so its 200 ms check drops it.
				return false;
			}
		});
		
		super.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				
				if((time - lastClick)>=200){
					lastClick = time;
					setSelected(false);
					if(listener!=null) {
						listener.onClick(v);
					}
				}
			}
		});
	}

	/**
	 * Names are matched case-insensitively; an unmatched name sets no drawable and the earlier
	 * background stays.
	 */
	private void checkStyle() {        
		//Set the background
		if (selected)
		{
			if (color.equalsIgnoreCase("green") ) {
				this.setBackgroundResource(R.drawable.button_green_pressed);
			} else if (color.equalsIgnoreCase("red")) {
				this.setBackgroundResource(R.drawable.button_red_pressed);
			} else if (color.equalsIgnoreCase("blue")) {
				this.setBackgroundResource(R.drawable.button_blue_pressed);
			} else if (color.equalsIgnoreCase("black")) {
				this.setBackgroundResource(R.drawable.button_black_pressed);
			}
		}
		else
		{
			if (color.equalsIgnoreCase("green") ) {
				this.setBackgroundResource(R.drawable.button_green_inactive);
			} else if (color.equalsIgnoreCase("red")) {
				this.setBackgroundResource(R.drawable.button_red_inactive);
			} else if (color.equalsIgnoreCase("blue")) {
				this.setBackgroundResource(R.drawable.button_blue_inactive);
			} else if (color.equalsIgnoreCase("black")) {
				this.setBackgroundResource(R.drawable.button_black_inactive);
			}
		}
	}
}
