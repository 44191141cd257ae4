/*
 * Shows the guest flights waiting at the traffic tower in a GridView and lands one when it is
 * tapped. attach copies the tower's current flight list into a GuestFlightsAdapter, whose rows are
 * inflated from the guest flight layout and filled with the flight's image, name, tourist point
 * cost, fuel cost and XP. A tap on a flight whose runway is free creates a GuestAirplane, adds it
 * to the game state, starts its landing, removes the flight from the tower's list and closes the
 * list window; otherwise an error message is shown. dropCache unbinds the grid.
 */
package gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import objects.GuestFlight;
import objects.TrafficTower;

import vehicles.GuestAirplane;

public class GridViewGuestFlights {
	private static GridView view;
	
	public static void dropCache(){
		if (view != null){
			view.setOnItemClickListener(null);
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB)
				view.setAdapter(null);
			Window.unbindDrawables(view);
		}
		view = null;
	}
	
	/**
	 * Unlike the destination lists, attach does not call dropCache first; a previous grid is
	 * simply replaced in the field.
	 */
	public static void attach(Context context, GridView _view){
		if (_view != null){
			view = _view;
			
			// A shallow clone, so flights added to or removed from the tower list after attach
			// don't change the adapter's rows.
			ArrayList<GuestFlight> flights = (ArrayList<GuestFlight>) TrafficTower.get().getFlights().clone();
			
			GuestFlightsAdapter adapter = new GuestFlightsAdapter(context, flights);
			view.setAdapter(adapter);
			
			/**
			 *  点击客机进行降落
			 */
			view.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// Clicks read the adapter's copy, so a position is the flight the row shows even
					// once the live list has changed.
					final ArrayList<GuestFlight> flights = adapter.flights;
					
					final GuestFlight flight = flights.get(position);
							// Null entries are ignored. The flight is removed from the tower list
							// only after its plane has been added and its landing started; the
							// adapter's copy still holds it, but the window closes right after.
							if(flight != null){
							if (flight.isRunwayFree()) {
							final GuestAirplane plane = new GuestAirplane(flight);
							GameState.addAirplane(plane);
							plane.startLanding();
							TrafficTower.removeFromGuestFlightList(flight);
							GuestFlightList.close();
							}
							else {
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available));
							}
							}

				}
			});
	}
}

	public static class GuestFlightsAdapter extends BaseAdapter {
		private ArrayList<GuestFlight> flights;
		private static RewardDefinition rewardDefinition;
		
		public GuestFlightsAdapter(Context context, ArrayList<GuestFlight> flights){
			this.flights = flights;
		}

		/**
		 * The size of the copy made at attach, which doesn't follow later changes to the tower
		 * list.
		 */
		public int getCount() {
			return flights.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are reused, and every field is set on each call, so nothing from a
		 * previously shown flight carries over.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) view = Game.instance.inflate(R.layout.guestflight_item);

			ImageView image = (ImageView) view.findViewById(R.id.guestflight_image);
			ImageView xpImage = (ImageView) view.findViewById(R.id.guestflight_xp_image);
			TextStrokeView title = (TextStrokeView) view.findViewById(R.id.guestflight_title);
			TextStrokeView fuel = (TextStrokeView) view.findViewById(R.id.guestflight_fuel_amount);
			TextStrokeView touristpoints = (TextStrokeView) view.findViewById(R.id.guestflight_touristpoints_amount);
			TextStrokeView xp = (TextStrokeView) view.findViewById(R.id.guestflight_amount_xp);
			ImageView fbview = (ImageView) view.findViewById(R.id.profile_picture);
			View progress = view.findViewById(R.id.progress_layout);
			
			// Fonts are applied on every call, reused rows included.
			Window.setCustomFontToAllTextViews(view);
			
			final GuestFlight flight = flights.get(position);
			progress.setVisibility(View.GONE);
			fbview.setVisibility(View.GONE);
			xp.setVisibility(View.VISIBLE);
			xpImage.setVisibility(View.VISIBLE);
				fbview.setVisibility(View.GONE);
				image.setImageBitmap(flight.getBitmap());
			title.setText(flight.getName());
			touristpoints.setText(String.valueOf(flight.getTouristPointsCost()));
			fuel.setText(F.numberFormat(flight.getFuelCost(), false));			
			xp.setText(F.numberFormat(flight.getProfitXP(), false));

			return view;
		}
	}

}
