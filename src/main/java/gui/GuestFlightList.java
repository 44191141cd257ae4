/*
 * A single window that shows the guest flight grid with a guide hint. open builds and inflates the
 * instance when none exists, attaches the grid, hides the Facebook option, shows the window and
 * shows the guide. hide closes the guide, drops the grid cache, hides the window and clears the
 * instance, so the next open builds a new one.
 */
package gui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;

import gui.component.Button;

import managers.WindowManager;

public class GuestFlightList extends Window {
	private static GuestFlightList instance = null;
	
	private View facebook_option;
	private ImageView close;
	private GridView grid;
	private Button plane_to_friend;
	
	private GuestFlightList(){	
		super(R.layout.guestflight_list, false);
	}
	
	public static void open() {
		// Already open means the instance exists and the window manager reports this class
		// visible; only then is the call a no-op.
		if(isOpen() == false){
			checkInstance();
	
			GridViewGuestFlights.attach(Game.instance, instance.grid);
			
			instance.facebook_option.setVisibility(View.GONE);
			
			instance.show();
			
			CiaGuide.show(Game.Character.SARAH, R.drawable.tourist, GameActivity.instance.getResources().getString(R.string.guide_guestflight_list));
		}
	}

	public static void close() {
		if(instance != null){
			instance.hide();
		}
	}
	public void hide() {
		CiaGuide.close();
		GridViewGuestFlights.dropCache();
		super.hide();
		// Cleared last, after super.hide, so the next open inflates a fresh window.
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new GuestFlightList();
			instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		return (instance != null && WindowManager.isVisible(GuestFlightList.class.getName()));
	}
	
	public void getElements() {
		View root = getView();
		close = (ImageView) root.findViewById(R.id.close_guestflightlist);

		grid = (GridView) root.findViewById(R.id.grid);

		plane_to_friend = (Button) root.findViewById(R.id.send_plane_to_facebook_friend);
		facebook_option = root.findViewById(R.id.facebook_option);
	}

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				hide();
				ErrorMessage.close();
			}
		});
		
		// Sending a plane does exactly what close does: it restores the HUD icons and hides the
		// window.
		plane_to_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				hide();
				ErrorMessage.close();
			}
		});
	}
}
