/*
 * A single-button notification window with a header, two text lines and an image. It is created
 * lazily on open and discarded on hide, and the OK button closes it. check() returns false in
 * every case, without reading any state.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import gui.component.Button;

import managers.WindowManager;

public class SpecialNotification extends Window {
	private static SpecialNotification instance;
	private TextView title, text1, text2;
	private ImageView image;
	private Button ok;
	private static boolean check = true;
	
	private SpecialNotification() {
		// Slides in from the left and leaves to the right.
		super(R.layout.special_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new SpecialNotification();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(SpecialNotification.class.getName());
	}
	
	/**
	 * Returns false in every case; the static field of the same name is not read.
	 */
	public static boolean check() {
		return false;
	}
	
	@Override
	public void getElements() {
		View view = this.getView();
		title = (TextView)view.findViewById(R.id.header);
		text1 = (TextView)view.findViewById(R.id.text1);
		text2 = (TextView)view.findViewById(R.id.text2);
		image = (ImageView)view.findViewById(R.id.image);
		ok = (Button)view.findViewById(R.id.button_ok);
	}
	
	@Override
	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK closes the window only while it has focus.
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
}
