/*
 * Fills a ListView with one pre-rendered image per cargo destination and routes taps on those
 * images. attach first clears any earlier binding through dropCache, then loads the destination
 * list into the shared static field and installs a DestinationsAdapter and a click listener; both
 * read that same static list, so a position means the same destination in each. Each row image is
 * built once by inflating a layout, filling it with the destination's figures, measuring it at its
 * natural size and drawing it into a bitmap kept in CACHE under the destination key. dropCache
 * recycles those bitmaps and drops the list and view references, so it has to run before the
 * screen is rebuilt or discarded.
 */
package gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Exchange.Currency;
import gui.component.TextStrokeView;

import java.util.ArrayList;
import java.util.HashMap;

import managers.WindowManager;

import objects.DestinationForCargo;

import vehicles.Airplane;

public class GridViewDestinationsForCargo {

	/**
	 * Shared by the adapter and the click listener; it is null before attach and after dropCache,
	 * and then the adapter reports zero rows.
	 */
	static ArrayList<DestinationForCargo> destinations;
	private static ListView view;
	/**
	 * Rendered row images keyed by destination key; an entry is reused until it is recycled, so a
	 * row keeps the figures it was first drawn with until dropCache runs.
	 */
	private static HashMap <String, Bitmap> CACHE = new HashMap <String, Bitmap>();
	
	/**
	 * The view's listener and drawables are detached before the cached bitmaps are recycled, and
	 * recycling comes before clear so that no bitmap leaves the map while it still holds its
	 * pixels.
	 */
	public static void dropCache(){
		if (view != null){
			view.setOnItemClickListener(null);
			// The adapter is removed only on Honeycomb; on every other version it stays set on the
			// view.
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB)
				view.setAdapter(null);
			Window.unbindDrawables(view);
		}
		view = null;
		destinations = null;
		if (CACHE != null){
			for (String key : CACHE.keySet()){
				if (CACHE.get(key) != null && !CACHE.get(key).isRecycled())
					CACHE.get(key).recycle();
			}
			CACHE.clear();
		}
	}
	
	public static void attach(Context context, ListView _view, final Airplane plane){
		// Also recycles all cached images, so every row is re-rendered with current figures for
		// this plane.
		dropCache();
		destinations = DestinationForCargo.getList();
		
		// With no destination list or no view nothing is bound, and view stays null after
		// dropCache.
		if (destinations == null || _view == null)
			return;
		
		view = _view;
		
		final DestinationsAdapter adapter = new DestinationsAdapter(context, plane);

		view.setAdapter(adapter);
		view.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, final int position, long id) {
				// Taps are ignored unless the cargo destination list window has focus.
				if (WindowManager.hasFocus(DestinationListForCargo.class.getName())){
					final DestinationForCargo destination = destinations.get(position);
					
					// Checks run in a fixed order and only the first failing one acts: unlock,
					// hold size, fuel, cargo, then departure. For example, a locked destination
					// always opens the unlock dialog, even if the plane is also too small.
					if (!destination.isUnlocked()){
						final int diamondsCost = destination.getDiamondsCostToUnlock();
						Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.unlock_cargo_destination_diamonds, diamondsCost));
						Dialog.setOkListener(new OnClickListener(){
							public void onClick(View v) {
								// The diamond balance is read again when OK is pressed, not when
								// the dialog opens. With a cost of 30 and 12 diamonds, GoToBank is
								// asked for the missing 18 and the destination stays locked.
								if (GameState.getAmountDiamonds() >= diamondsCost){
									GameState.substractDiamonds(diamondsCost);
									destination.unlock();
									Dialog.close();
									DestinationListForCargo.update();
									Game.trackDiamondsEvent("Unlock cargo destination", diamondsCost);
								} else {
									GoToBank.open(diamondsCost - GameState.getAmountDiamonds());
								}
							}
						});
						Dialog.open();
					} else if (!destination.airplaneIsBigEnough(plane)){
						// The airplane cargo hold isn't big enough.
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_cant_handle_that_much_cargo));
					} else if (destination.getFuelCost(plane) > GameState.getAmountFuel()){
						// Show the exchange screen for the missing fuel.
						Exchange.show(Currency.FUEL, destination.getFuelCost(plane) - GameState.getAmountFuel());
					} else if (destination.cargoNeeded() > 0){
						// Show the exchange screen to give the needed cargo.
						Exchange.showCargoNeeded(destination);
					} else {
						// Windows close only when setDestination returns true; if it returns false
						// the list stays open.
						if (plane.setDestination(destination)){
							Hangar.close();
							DestinationListForCargo.close();
							WindowManager.closeAll();
						}
					}
				}
			}
		});
	}
	
	public static class DestinationsAdapter extends BaseAdapter {
		private Context context;
		private Airplane plane;
		
		public DestinationsAdapter(Context context, Airplane plane){
			this.plane = plane;
			this.context = context;
		}

		public int getCount() {
			return destinations == null ? 0 : destinations.size();
		}

		/**
		 * Returns the position, not the destination; the click listener indexes the static list
		 * itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are cast to ImageView, so every row view this adapter hands out must be
		 * one; the picture comes from the cache.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			if (convertView == null)
				view = new ImageView(context);
			else
				view = (ImageView)convertView;
			
			DestinationForCargo destination = destinations.get(position);
			Bitmap bitmap = getDestinationBitmap(destination, plane);
			view.setImageBitmap(bitmap);
			return view;
		}		
	}
	
	/**
	 * Renders a row off-screen: inflate the item layout, fill its fields, measure with UNSPECIFIED
	 * specs so the layout takes its natural size, lay it out at that size and draw it onto a
	 * transparent bitmap of the same dimensions.
	 */
	private static Bitmap getDestinationBitmap(DestinationForCargo destination, Airplane plane){
		Bitmap bmp = CACHE.get(destination.getKey());
		
		if (bmp == null || bmp.isRecycled()){
			View view = Game.instance.inflate(R.layout.destination_item_for_cargo);

			ImageView image = (ImageView) view.findViewById(R.id.destination_image);
			
			View cost = view.findViewById(R.id.destination_cost);
			View profit = view.findViewById(R.id.destination_profit);
			
			TextStrokeView fuel = (TextStrokeView) view.findViewById(R.id.destination_fuel_amount);
			TextStrokeView cargo = (TextStrokeView) view.findViewById(R.id.destination_cargo_amount);
			TextStrokeView time = (TextStrokeView) view.findViewById(R.id.destination_time_amount);
			TextStrokeView cash = (TextStrokeView) view.findViewById(R.id.destination_amount_cash);
			TextStrokeView xp = (TextStrokeView) view.findViewById(R.id.destination_amount_xp);
			
			boolean locked = !destination.isUnlocked();
			
			// Locked destinations show the lock image; the cost and profit groups are visible in
			// both cases.
			image.setImageResource(locked ? R.drawable.lock : R.drawable.cargo);
			cost.setVisibility(View.VISIBLE);
			profit.setVisibility(View.VISIBLE);

			cargo.setText(String.valueOf(destination.getCargoCost()));
			time.setText(F.timeFormat(destination.getFlightTimeSeconds()));
			fuel.setText(F.numberFormat(destination.getFuelCost(plane), false));
			cash.setText(F.numberFormat(destination.getProfitCash(), false));
			xp.setText(F.numberFormat(destination.getProfitXP(), false));
						
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
			// layout gives the view the measured bounds; without it the view would keep zero size
			// and draw nothing into the bitmap.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(new Canvas(bitmap));
		
			CACHE.put(destination.getKey(), bitmap);
			bmp = bitmap;
		}
		
		return bmp;
	}
}
