/*
 * Shows one error or info message at a time in a static window. show switches to the UI thread,
 * builds the window if needed, sets the text and shows it. While a message is visible, further
 * calls are dropped rather than replacing its text. The close icon hides it only when the window
 * has focus.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

/**
 * Error message
 *
 */
public class ErrorMessage extends Window{
	
	private static ErrorMessage instance;
	private TextView errormessage;
	private ImageView close;
	
	private ErrorMessage(){
		super(GameActivity.getLayoutResourceID("errormessage"), false);
	}

	public static void show(final String message){
		if(isOpen()==false){
			GameActivity.executeOnUiThread(new Runnable(){
				public void run() {
					checkInstance();
					// The text is set before show, so the window appears with its message already
					// in place.
					instance.errormessage.setText(message);
					instance.show();
				}
			});
		}
	}

	public static void close(){
		if(instance!=null)
			instance.hide();
	}

	@Override
	public void hide(){
		super.hide();
		// Nulling the instance makes isOpen false and lets the next show build a new window.
		instance = null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance = new ErrorMessage();
			instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		if(instance!=null  && WindowManager.isVisible(ErrorMessage.class.getName()))
			return true;
		else
			return false;
	}

	@Override
	public void getElements() {
		View view = getView();
		errormessage = (TextView)GameActivity.instance.findViewByName(view,"errormessage");
		close = (ImageView)GameActivity.instance.findViewByName(view, "close_error");
	}
	 

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(hasFocus())
					hide();
			}
		});
	}

	
}
