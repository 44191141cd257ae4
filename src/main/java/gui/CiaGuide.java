/*
 * Shows a character's speech cloud with text and an optional picture, and dismisses it when the
 * cloud is tapped. Every show and showForced overload ends in the five-argument show. That method
 * rejects blank text, an open guide and a repeat of the previous text, and for unforced calls it
 * also requires isAvailable. It rebinds the cloud on each call through getElements before filling
 * the views.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;

import managers.ResourceManager;

public class CiaGuide extends Guide {

	private View cloud;
	
	public static void checkInstance() {

		// instance is the static inherited from Guide; it is created and inflated only when
		// absent.
		if (instance == null) {
			instance = new CiaGuide();
			instance.inflate();
		}
	}

	@Override
	public void getElements() {

		cloud = GameActivity.instance.findViewByName(instance.getView(), "speech_cloud");		
	}
	
	public void addListeners() {
	
		if (instance != null) {
			cloud.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CiaGuide.this.dismiss();
				}
			});
		}
	}
	
	public static void showForced(Game.Character _character, String _text, boolean focusable) {
		show(_character, null, _text, focusable, true);
	}
	
	public static void showForced(Game.Character _character, String _text) {
		show(_character, null, _text, false, true);
	}
	
	public static void showForced(Game.Character _character, Integer imgResourceId, String _text) {
		show(_character, imgResourceId, _text, false, true);
	}

	public static void show(Game.Character _character, String _text, boolean focusable) {
		show(_character, null, _text, focusable, false);
	}
	
	public static void show(Game.Character _character, String _text) {
		show(_character, null, _text, false, false);
	}
	
	public static void show(Game.Character _character, Integer imgResourceId, String _text) {
		show(_character, imgResourceId, _text, false, false);
	}

	/**
	 * forced skips only the isAvailable check; the other guards still apply.
	 */
	public static void show(Game.Character _character, Integer imgResourceId, String _text, boolean _isFocusable, boolean forced) {
	
		// Does nothing while a guide is open or when the text is null or blank.
		if (isOpen() == false && _text != null && _text.trim().equals("") == false) {
		
			checkInstance();		
			instance.getElements();
			
			// Text equal to the last text, ignoring case, is not shown again. The text is recorded
			// before the availability check, so an unavailable text still blocks an identical
			// repeat.
			if (instance.getPreviousText() == null || instance.getPreviousText().equalsIgnoreCase(_text) == false) {
			
				instance.setPreviousText(_text);
			
				if (forced == true || isAvailable(_text) == true) {

					textShown(_text);
			
				    View view = instance.getView();
					ImageView character = (ImageView) GameActivity.instance.findViewByName(view, "tutorial_character");
				    ImageView image = (ImageView) GameActivity.instance.findViewByName(view, "tutorial_image");
					TextView text = (TextView) GameActivity.instance.findViewByName(view, "tutorial_text");
					
					text.setText(_text);
					text.setTypeface(ResourceManager.getSerifBoldFont());
					
					character.setImageResource(getImageResource(_character));
					
					// The extra picture appears only when a resource id is given; otherwise it is
					// hidden.
					if (imgResourceId != null)
						image.setImageResource(imgResourceId);

					image.setVisibility(imgResourceId != null ? View.VISIBLE : View.GONE);
					
					instance.setIsFocusable(_isFocusable);
					
					instance.show();
				}
			}
		}
	}
	
	private static int getImageResource(Game.Character character) {
	
		// ALEX and TOM map to their own pictures; any other value, null included, falls back to
		// Sarah's.
		return (character == Game.Character.ALEX ? R.drawable.character_alex_medium : 
				   (character == Game.Character.TOM ? R.drawable.character_tom_medium : R.drawable.character_sarah_medium));
	}
}
