/*
 * Settings window, kept as a single shared instance that is dropped on hide and inflated again on
 * the next open. getElements looks up each view by its layout name through GameActivity. It hides
 * the new-game button, shows the version, and labels the music and sound-effect toggles from
 * SoundManager's state. addListeners makes the toggles flip that state and relabel themselves. It
 * also makes two buttons open LanguageSelector in mode 1 or 2.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import engine.GameActivity;

import managers.SoundManager;
import managers.WindowManager;

public class Settings extends Window {

	private static Settings instance;
	
	private Settings() {
		// The layout ID is resolved from the name "settings" at run time, not from a generated
		// constant.
		super(GameActivity.getLayoutResourceID("settings"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_RIGHT, false);
	}
	
	private TextView newgame;
	private TextView toggle_music;
	private TextView toggle_sfx;
	private TextView help;
	private TextView about;
	private View close;
	
	static public void open(){
		if(isOpen()) return;
		checkInstance();
		instance.show();
	}
	
	static public void close(){
		if(instance!=null)
			instance.hide();
	}
	
	@Override
	public void hide(){
		super.hide();
		instance=null;
	}
	
	static public void checkInstance(){
		if(instance == null){
			instance = new Settings();
			instance.inflate();
		}
	}
	
	static public boolean isOpen(){
		return instance!=null && WindowManager.isVisible(Settings.class.getName());
	}
	
	@Override
	public void getElements(){
		View v = getView();
		// The version view is only written once here, so it is not kept as a field.
		TextView version= (TextView) GameActivity.instance.findViewByName(v,"settings_version");
		newgame = (TextView) GameActivity.instance.findViewByName(v,"button_newgame");
		newgame.setVisibility(View.GONE);
		toggle_music = (TextView) GameActivity.instance.findViewByName(v,"button_music");
		toggle_sfx = (TextView) GameActivity.instance.findViewByName(v,"button_sfx");
		// The field names do not match the layout names: about holds "button_language" and help
		// holds "button_pushnotifications".
		about = (TextView) GameActivity.instance.findViewByName(v,"button_language");
		help = (TextView) GameActivity.instance.findViewByName(v,"button_pushnotifications");
		close = GameActivity.instance.findViewByName(v,"close");
		
		version.setText(GameActivity.string("game_version",GameActivity.getVersion()));
		if(SoundManager.isMusicOn()){
			toggle_music.setText(GameActivity.string("option_music_on"));
		}else{
			toggle_music.setText(GameActivity.string("option_music_off"));
		}
		if(SoundManager.isSfxOn()){
			toggle_sfx.setText(GameActivity.string("option_sfx_on"));
		}else{
			toggle_sfx.setText(GameActivity.string("option_sfx_off"));
		}

		// These fixed labels replace the layout's text and are not taken from GameActivity.string
		// like the other labels.
		help.setText("游戏帮助");
		about.setText("游戏关于");
	}
	
	@Override
	public void addListeners(){
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!hasFocus()) return;
				hide();
			}});
		
		toggle_music.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!hasFocus()) return;
				SoundManager.toggleMusic();
				// The label is set from SoundManager after the toggle, so it shows the resulting
				// state rather than assuming a flip.
				if(SoundManager.isMusicOn())
					toggle_music.setText(GameActivity.string("option_music_on"));
				else
					toggle_music.setText(GameActivity.string("option_music_off"));
			}});

		toggle_sfx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!hasFocus()) return;
				SoundManager.toggleSfx();
				if(SoundManager.isSfxOn())
					toggle_sfx.setText(GameActivity.string("option_sfx_on"));
				else
					toggle_sfx.setText(GameActivity.string("option_sfx_off"));
			}});
		
		help.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!hasFocus()) return;
				// The layout's push notification button does not change push notification settings.
				// It opens LanguageSelector in mode 1.
				LanguageSelector.open(1);
			}});
		
		about.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!hasFocus()) return;
				// The language button opens the same selector as the help button, but in mode 2.
				LanguageSelector.open(2);
			}});
	}
	
}
