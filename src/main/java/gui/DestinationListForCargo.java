/*
 * Shows a list window where the player picks a cargo destination for one airplane. open keeps the
 * airplane in a static field, builds the window if needed, clears the destination grid's cache and
 * binds the list, then shows it. hide undoes all of this, so each open starts from a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import game.Game;

import managers.WindowManager;

/**
 * Destination List for Cargo
 *
 */
public class DestinationListForCargo extends Window{
	
	private static DestinationListForCargo instance;
	private ImageView close;
	private static vehicles.Airplane plane;
	private ListView list;

	private DestinationListForCargo(){
		super(R.layout.destination_list_for_cargo, false);
	}

	/**
	 * Does nothing while the window is already visible, so the stored airplane cannot be swapped
	 * under an open list.
	 */
	public static void open(vehicles.Airplane _plane){
		if(isOpen()==false){
			plane = _plane;
			checkInstance();
			GridViewDestinationsForCargo.dropCache();
			update();
			instance.showImmediatelyWithoutAnimation();
		}
	}

	public static void close(){
		if(instance!=null)
			instance.hide();
	}

	@Override
	public void hide(){	
		Guide.close();
		super.hide();
		GridViewDestinationsForCargo.dropCache();
		// Clearing both static fields lets checkInstance build a new window next time and drops
		// the airplane reference.
		instance = null;
		plane = null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance = new DestinationListForCargo();
			instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		if(instance!=null && WindowManager.isVisible(DestinationListForCargo.class.getName()))
			return true;
		else
			return false;
	}

	@Override
	public void getElements() {
		View view = getView();
		close = (ImageView)view.findViewById(R.id.close_destinationlist);
		list = (ListView)view.findViewById(R.id.grid);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				hide();
				ErrorMessage.close();
			}
		});
	}
	
	/**
	 * Must run after checkInstance, because it reads the list field of the current instance and
	 * passes the stored airplane to the grid.
	 */
	public static void update(){
		GridViewDestinationsForCargo.attach(Game.instance, instance.list, plane);
	}
	
}
