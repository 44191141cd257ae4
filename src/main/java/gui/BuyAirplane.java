/*
 * Lists airplanes in a two-way grid filled by GridViewObjects with the airplane shop type, and
 * closes from its close icon while focused.
 */
package gui;

import android.view.View;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import game.Game;

import gui.component.TwoWayGridView;

import managers.WindowManager;

public class BuyAirplane extends Window {

	private static BuyAirplane instance;

	private TwoWayGridView grid;
	private ImageView close;

	private BuyAirplane() {
		super(R.layout.list_airplanes, false);
	}

	public static void open() {
		if (isOpen() == false) {
		
			checkInstance();
			// The grid is attached both in getElements and here, on every open.
			GridViewObjects.attach(Game.instance, instance.grid, ShopMenu.Type.AIRPLANE);
			instance.show();
		}
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
		// The GridViewObjects cache is dropped together with the instance, so the next open starts
		// with a new grid and cache.
		GridViewObjects.dropCache();
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new BuyAirplane();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(BuyAirplane.class.getName()));
	}

	public void getElements() {
		View view = getView();
		grid = (TwoWayGridView)view.findViewById(R.id.airplanes_grid);	
		close = (ImageView)view.findViewById(R.id.airplanes_close);
		
		GridViewObjects.attach(Game.instance, grid, ShopMenu.Type.AIRPLANE);
	}
	
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
    }
}
