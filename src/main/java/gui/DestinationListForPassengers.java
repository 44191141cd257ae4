/*
 * Lists passenger destinations for one airplane, together with the player's bronze, silver and
 * gold medal counts. open keeps the airplane in a static field, builds the window if needed,
 * clears the grid cache, binds the list and counters, shows the window, then scrolls to the first
 * destination that suits the plane's size or a bigger one. SelectListId turns a list position into
 * a destination. It then either asks Exchange to supply the missing passengers or assigns the
 * destination to the plane and closes the windows. hide resets the static state.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

/**
 * Destination List for Passengers
 *
 */
public class DestinationListForPassengers extends Window{

	private static DestinationListForPassengers instance;
	private ImageView close;
	private static vehicles.Airplane plane;
	private ListView list;
	private TextStrokeView bronze_medals;
	private TextStrokeView silver_medals;
	private TextStrokeView gold_medals;

	/**
	 * id is used as a position in the list from DestinationForPassengers.getListOfNames, so it
	 * must lie within that list and follow the grid's order; the static plane must already be set
	 * by open.
	 */
	public static void SelectListId(int id) {
		System.out.println("选择id = " + id);
			ArrayList<String> destinations = DestinationForPassengers.getListOfNames();


			DestinationForPassengers destination = new DestinationForPassengers(destinations.get(id));

            // While the destination still needs passengers, Exchange is shown with the destination
            // and its position, and nothing is assigned to the plane.
            if(destination.passengersNeeded()>0){

                Exchange.showPassengersNeeded(destination, id);
            }
            else{

                // The windows close only when setDestination returns true; otherwise everything
                // stays open.
                if(plane.setDestination(destination)){
                    Hangar.close();
                    close();
                    WindowManager.closeAll();
                }
    }

	}
	private DestinationListForPassengers(){
		super(R.layout.destination_list_for_passengers, false);
	}

	public static void open(vehicles.Airplane _plane){
		if(isOpen()==false){
			plane = _plane;
			checkInstance();
			GridViewDestinationsForPassengers.dropCache();
			instance.update();
			ArrayList<String> destinations = DestinationForPassengers.getListOfNames();

			instance.showImmediatelyWithoutAnimation();
			// The selection is set after the window is shown. The loop compares keys ignoring case
			// and does not stop early, so when several names match, the last match is selected.
			DestinationForPassengers scrollTo = plane.getFirstDestinationForPlanesWithThisSizeOrBigger();
			if(scrollTo!=null)
				for(int p = 0; p<destinations.size(); p++)
					if(destinations.get(p).equalsIgnoreCase(scrollTo.getKey()))
						instance.list.setSelection(p);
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
		GridViewDestinationsForPassengers.dropCache();
		instance = null;
		// Nulling the static fields lets the next open rebuild the window and forget the airplane.
		plane = null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance = new DestinationListForPassengers();
			instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		if(instance!=null && WindowManager.isVisible(DestinationListForPassengers.class.getName()))
			return true;
		else
			return false;
	}

    @Override
    public void getElements() {
        View view = getView();
        close = (ImageView)view.findViewById(R.id.close_destinationlist);
        list = (ListView)view.findViewById(R.id.grid);
        bronze_medals = (TextStrokeView)view.findViewById(R.id.medal_bronze_amount);
        silver_medals = (TextStrokeView)view.findViewById(R.id.medal_silver_amount);
        gold_medals = (TextStrokeView)view.findViewById(R.id.medal_gold_amount);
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
	 * Rebinds the grid and refreshes the three medal counters from GameState; the views must
	 * already be set by getElements.
	 */
	public void update(){
        GridViewDestinationsForPassengers.attach(Game.instance, list, plane);
        bronze_medals.setText(String.valueOf(GameState.getAmountBronzeMedals()));
        silver_medals.setText(String.valueOf(GameState.getAmountSilverMedals()));
        gold_medals.setText(String.valueOf(GameState.getAmountGoldMedals()));
    }
}
