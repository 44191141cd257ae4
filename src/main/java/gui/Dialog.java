/*
 * Wraps a general confirmation dialog with a title and OK and Cancel texts, held as one static
 * instance. open builds and shows it on the UI thread, and Cancel closes it. setTitle and
 * setOkListener create the instance on demand, so callers can configure it before or after open.
 * hide drops the instance, so a later open needs its title and OK listener set again.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

/**
 * A general dialog.
 *
 */
public class Dialog extends Window{
	
	private static Dialog instance;
	private TextView title;
	private TextView cancel;
	private TextView ok;

	private Dialog(){
		super(GameActivity.getLayoutResourceID("dialog"), false);
	}

	public static void open(){
		if(isOpen()==false){
			// The instance is created and shown inside the runnable, so it exists only once the UI
			// thread has run it.
			GameActivity.executeOnUiThread(new Runnable(){public void run() {
				checkInstance();
				instance.show();
			}});
		}
	}

	public static void close(){
		if(instance!=null)
			instance.hide();
	}

	@Override
	public void hide(){	
		super.hide();
		instance = null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance = new Dialog();
			instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		if(instance!=null && WindowManager.isVisible(Dialog.class.getName()))
			return true;
		else
			return false;
	}

	@Override
	public void getElements() {
		View view = getView();
		title = (TextView)GameActivity.instance.findViewByName(view,"dialog_title");
		cancel = (TextView)GameActivity.instance.findViewByName(view,"dialog_cancel");
		ok = (TextView)GameActivity.instance.findViewByName(view,"dialog_ok");
	}

	@Override
	public void addListeners() {
		instance.cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				close();
			}
		});
	}
	
	/**
	 * Builds the instance if needed; the listener stays until hide discards that instance.
	 */
	public static void setOkListener(View.OnClickListener okListener){
		checkInstance();
		instance.ok.setOnClickListener(okListener);
	}

	public static void setTitle(String _title){
		checkInstance();
		instance.title.setText(_title);
	}
	
	
}
