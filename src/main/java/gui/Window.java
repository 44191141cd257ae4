package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

import managers.ResourceManager;
import managers.WindowManager;

/**
 * Class to easily represent an (application) window.
 */
public class Window {

	// ==========================================
	// VARIABLES
	// ==========================================

	private View view;

	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(); // for freeing the resources later

	private boolean isFocusable = true;

	private volatile boolean visible = false;

	private int xmlResourceId = 0;

	private boolean trackPageview = false;

	private AnimationStart animationStart;
	private AnimationEnd animationEnd;

	public String trackerName;

	// ==========================================
	// connstructors
	// ==========================================

	public Window(int xmlResourceId, AnimationStart animationStart,
			AnimationEnd animationEnd, boolean trackPageview) {
		this.xmlResourceId = xmlResourceId;
		this.animationStart = animationStart;
		this.animationEnd = animationEnd;
		this.trackPageview = trackPageview;
		trackerName = getClass().getSimpleName();
	}

	/**
	 * Uses DEFAULT for both animations, so show and hide happen without animation.
	 */
	public Window(int xmlResourceId, boolean trackPageview) {
		this(xmlResourceId, AnimationStart.DEFAULT, AnimationEnd.DEFAULT,
				trackPageview);
	}

	// ==========================================
	// METHODS
	// ==========================================

	// ==========================================
	// Set Custom Fonts For All TextViews
	// ==========================================

	public static void setCustomFontToAllTextViews(View view) {

		// The root must be a ViewGroup or the cast throws; only leaf views are returned by
		// getAllChildren, so a TextView subclass that is itself a ViewGroup is skipped.
		ArrayList<View> children = getAllChildren((ViewGroup) view);

		for (View child : children) {
			if (child instanceof TextView) {
				setCustomFont((TextView) child);
			}
		}
	}

	public static void setCustomFont(TextView view) {

		Typeface tf = view.getTypeface();

		// Order matters: the bold serif checks come before the plain serif checks, and the generic
		// bold check after them, so a bold serif face gets the serif bold font rather than the
		// sans serif bold one.
		if (tf != null && tf.equals(Typeface.create(Typeface.SERIF, Typeface.BOLD))) {
			view.setTypeface(ResourceManager.getSerifBoldFont());
		} else if (tf != null && tf.equals(Typeface.SERIF) && tf.isBold()) {
			view.setTypeface(ResourceManager.getSerifBoldFont());
		} else if (tf != null && tf.equals(Typeface.create(Typeface.SERIF, Typeface.NORMAL))) {
			view.setTypeface(ResourceManager.getSerifFont());
		} else if (tf != null && tf.equals(Typeface.SERIF)) {
			view.setTypeface(ResourceManager.getSerifFont());
		} else if (tf != null && tf.isBold()) {
			view.setTypeface(ResourceManager.getBoldFont()); // sans serif
		} else {
			view.setTypeface(ResourceManager.getFont()); // sans serif
		}
	}

	public static ArrayList<View> getAllChildren(ViewGroup root) {
		ArrayList<View> allViews = new ArrayList<View>();

		int childCount = root.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View childView = root.getChildAt(i);

			// Nested groups are walked recursively and the groups themselves are not added to the
			// result.
			if (childView instanceof ViewGroup) {
				allViews.addAll(getAllChildren((ViewGroup) childView));
			} else {
				allViews.add(childView);
			}
		}

		return allViews;
	}

	// ==========================================
	// Methods that should/can better be overridden by child-class
	// depending on the resources included via inflated xml/ael file
	// ==========================================

	/** for inheriting classes */
	public void getElements() {
		// if inflated resources should be get from all child-classes,
		// they should override this method and do it so.
	}

	public boolean isViewNull() {
		return view == null;
	}

	/**
	 * Returns null after freeResources or before the first inflation.
	 */
	public View getViewWithoutInflate() {
		return view;
	}
	
	/**
	 * Inflates lazily, which also adds the view hidden to the content view as a side effect.
	 */
	public View getView() {
		if (view == null)
			inflate();
		return view;
	}
	
	// ==========================================
	// SPECIFIC Methods
	// ==========================================

	/**
	 * Objects with interaction should override this method.
	 */
	public void addListeners() {
	}

	/** inflates the view, adds it hidden to the content view and applies the custom fonts */
	public void inflate() {
		// Requires GameActivity.instance to be set; the view starts GONE so it stays hidden until
		// show() makes it visible.
		view = GameActivity.instance.inflate(xmlResourceId);
		GameActivity.instance.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setVisibility(View.GONE);
		// these two methods custom to app
		getElements();
		setCustomFontToAllTextViews(view);
	}

	/** focusable windows put the game to sleep and take the focus when shown */
	public void setIsFocusable(boolean isFocusable) {

		this.isFocusable = isFocusable;
	}

	public boolean isFocusable() {
		return isFocusable;
	}

	/**
	 * sets visibility to visible and brings it to front and uses animation if
	 * wanted
	 */
	public synchronized void show() {
		visible = true;
		// Sleep comes before inflation and before the window is registered and focused.
		if (isFocusable())
			GameActivity.instance.sleep();
		if (view == null)
			inflate(); // created but not yet shown
		WindowManager.add(this);
		if (isFocusable())
			WindowManager.setFocus(this, true);
		F.enableHardwareRendering(view);
		// DEFAULT shows synchronously on the calling thread; any animated start is posted to the
		// UI thread, so the view is still GONE when show() returns.
		if (animationStart == AnimationStart.DEFAULT) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		} else {
			GameActivity.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (animationStart == AnimationStart.FROM_LEFT) {
						fromLeft();
					} else if (animationStart == AnimationStart.FROM_RIGHT) {
						fromRight();
					} else if (animationStart == AnimationStart.FROM_TOP) {
						fromTop();
					} else if (animationStart == AnimationStart.FROM_BOTTOM) {
						fromBottom();
					} else if (animationStart == AnimationStart.FADE_IN) {
						fadeIn();
					}
					view.bringToFront();
				}
			});
		}

		// Listeners are added on every show, before the animation has necessarily run.
		addListeners();

		// Tracked only when enabled and the name is non-empty; trackerName defaults to the runtime
		// subclass name.
		if (trackPageview && trackerName != null && !trackerName.equals("")) {
			GameActivity.trackPageview(trackerName);
		}
	}

	/**
	 * sets visibility to visible and brings it to front without any animation
	 */
	public synchronized void showImmediatelyWithoutAnimation() {
		// This variant does not track a page view.
		if (isFocusable())
			GameActivity.instance.sleep();
		if (view == null)
			inflate(); // created but not yet shown
		WindowManager.add(this);

		if (isFocusable())
			WindowManager.setFocus(this, true); // this being immediately visible
		visible = true;
		view.setVisibility(View.VISIBLE);
		view.bringToFront();

		addListeners();
	}

	/** sets visibility to gone */
	public synchronized void hide() {
		visible = false;
		// Focus is released on every hide, even for non-focusable windows and even when the view
		// was never inflated.
		WindowManager.setFocus(this, false); // every time this window hides
		if (view != null) {
			try {
				F.disableHardwareRendering(view);
			} catch (Exception e) {
				F.debug(e);
			}

			// DEFAULT frees at once; every animated exit frees only when its animation ends and
			// the window was not shown again, so the view and bitmaps stay alive meanwhile.
			if (animationEnd == AnimationEnd.DEFAULT) {
				view.setVisibility(View.GONE);
				freeResources();
			} else if (animationEnd == AnimationEnd.TO_LEFT) {
				toLeft();
			} else if (animationEnd == AnimationEnd.TO_RIGHT) {
				toRight();
			} else if (animationEnd == AnimationEnd.TO_TOP) {
				toTop();
			} else if (animationEnd == AnimationEnd.TO_BOTTOM) {
				toBottom();
			} else if (animationEnd == AnimationEnd.FADE_OUT) {
				fadeOut();
			}
			// Checked after the exit animation is only started, so an animated window still counts
			// as whatever WindowManager reports until freeResources removes it; the game is woken
			// only when nothing else is visible.
			if (!WindowManager.isAnyWindowVisible()) { // no window is visible anymore
				GameActivity.instance.wakeUp();
			}
		}
	}

	/**
	 * true == visible, false == gone. Not synchronized: WindowManager asks while holding its own
	 * lock, and show() takes that lock while holding this window's, so both locks here would
	 * deadlock the game thread against the UI thread.
	 */
	public boolean isVisible() {
		return visible;
	}

	public boolean hasFocus() {
		// Focus is looked up by class name, so two instances of the same class share the answer.
		return WindowManager.hasFocus(getClass().getName());
	}

	/**
	 * Instead of ((ImageView) view.findViewById(X)).setImageBitmap(bitmap) call
	 * this method in order to do also the recycling later on
	 */
	public void setDirtyBitmap(ImageView view, Bitmap bitmap) {
		// A null bitmap clears the image but is not tracked; a bitmap is stored once even if set
		// repeatedly, so it is recycled only once.
		if (view != null && (bitmap == null || !bitmap.isRecycled())) {
			view.setImageBitmap(bitmap);
			if (bitmap != null) {
				if (bitmaps == null)
					bitmaps = new ArrayList<Bitmap>();
				if (!bitmaps.contains(bitmap))
					bitmaps.add(bitmap);
			}
		}
	}

	/** recycles the bitmaps, unbinds the drawables and sets the view to null */
	public void freeResources() {
		// Removes this window from WindowManager and drops the view, so the next show() or
		// getView() inflates a fresh copy and adds it to the content view again.
		WindowManager.remove(this);
		if (bitmaps != null) {
			// Recycled bitmaps must not be drawn again; setDirtyBitmap refuses recycled bitmaps
			// for this reason.
			for (Bitmap bitmap : bitmaps) { // recycle the BitMaps first, themselves
				if (bitmap != null)
					bitmap.recycle();
			}
			bitmaps.clear();
			// Set to null after recycling; setDirtyBitmap recreates the list if bitmaps are added
			// again.
			bitmaps = null;
		}
		if (view != null) {
			unbindDrawables(view);
		}
		view = null;
	}

	/**
	 * helper
	 * 
	 * Call this method for generic PopUp when they are closed
	 */
	@SuppressLint("NewApi")
	public static void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// Any failure while detaching is swallowed so that freeing the remaining views
				// still completes.
				try {
					if (view instanceof AbsListView) {
						((AbsListView) view).setOnItemClickListener(null);
						// From API level 11 on, the adapter is detached as well.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							((AbsListView) view).setAdapter(null);
						}
					}
					// AdapterView does not support removeAllViews and would throw, so its children
					// are only unbound, not removed.
					if (!(view instanceof AdapterView<?>))
						((ViewGroup) view).removeAllViews();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
	}

	// ==========================================
	// Animation Methods
	// ==========================================

	/**
	 * windows can slide in/out (predefined) animation from left, right, top,
	 * bottom or can fade in/out
	 */

	public enum AnimationStart {
		DEFAULT, FROM_LEFT, FROM_RIGHT, FROM_TOP, FROM_BOTTOM, FADE_IN
	}

	public enum AnimationEnd {
		DEFAULT, TO_LEFT, TO_RIGHT, TO_TOP, TO_BOTTOM, FADE_OUT
	}

	public void fromTop() {
		if (view != null) {
			view.bringToFront();
			// RELATIVE_TO_SELF -1f starts one full view height above its place, sliding down to 0.
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					-1f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void toTop() {
		if (view != null) {
			// Moves from 0 to -1f of its own height, leaving upward; cleanup happens in the
			// listener.
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, -1f);
			a.setDuration(300);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Posted rather than run inside the callback, so the view is hidden and torn
					// down outside the animation pass; view may already be null if freeResources
					// ran meanwhile, and a window shown again meanwhile keeps its view.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (visible)
								return;
							if (view != null)
								view.setVisibility(View.GONE);
							freeResources();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void fromBottom() {
		if (view != null) {
			view.bringToFront();
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					1f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void toBottom() {
		if (view != null) {
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1f);
			a.setDuration(300);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (visible)
								return;
							if (view != null)
								view.setVisibility(View.GONE);
							freeResources();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void fromLeft() {
		if (view != null) {
			view.bringToFront();
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void toRight() {
		if (view != null) {
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (visible)
								return;
							if (view != null)
								view.setVisibility(View.GONE);
							freeResources();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void fromRight() {
		if (view != null) {
			view.bringToFront();
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void toLeft() {
		if (view != null) {
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (visible)
								return;
							if (view != null)
								view.setVisibility(View.GONE);
							freeResources();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	/**
	 * Default fade lasts 500 ms, while slides last 300 ms.
	 */
	public void fadeIn() { // 0.5s
		fadeIn(500);
	}

	public void fadeIn(long durationMilliseconds) { // in ms
		if (view != null) {
			view.bringToFront();
			Animation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(durationMilliseconds);

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(as);
		}
	}

	public void fadeOut() {
		fadeOut(500);
	}

	public void fadeOut(long durationMilliseconds) { // in ms
		if (view != null) {

			Animation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(durationMilliseconds);

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (visible)
								return;
							if (view != null)
								view.setVisibility(View.GONE);
							freeResources();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			AnimationSet as = new AnimationSet(true);

			as.addAnimation(a);
			// Unlike the slide exits, visibility is not forced to VISIBLE here.
			view.startAnimation(as);
		}
	}
}
