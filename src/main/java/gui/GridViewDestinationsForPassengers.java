/*
 * Binds a ListView of passenger destinations, stored by name, and handles taps on its rows. attach
 * resets earlier state and loads the names into a static list shared with the adapter and the
 * click listener. Whenever either one needs a destination, it builds a fresh
 * DestinationForPassengers from the name at that position. Every getView call renders its row anew
 * with no cache: the item layout is inflated, its lock, VIP lock, medal, completion and figure
 * fields are set from the destination and the current plane, and it is measured, laid out and
 * drawn into a transparent bitmap. A tap either explains why the flight can't start, opens the
 * fuel or passenger exchange, or assigns the destination and closes the hangar windows.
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
import android.widget.Toast;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Exchange.Currency;
import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.WindowManager;

import objects.DestinationForPassengers;

import vehicles.Airplane;

public class GridViewDestinationsForPassengers { 
	/**
	 * Destination names; null before attach and after dropCache, and then the adapter reports zero
	 * rows.
	 */
	static ArrayList<String> destinations;
	private static ListView view;
	
	/**
	 * Only unbinds the view and forgets the names; rows here are not cached, so there are no
	 * bitmaps to recycle.
	 */
	public static void dropCache(){
		if (view != null){
			view.setOnItemClickListener(null);
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB)
				view.setAdapter(null);
			Window.unbindDrawables(view);
		}
		view = null;
		destinations = null;
	}
	
	public static void attach(Context context, ListView _view, final Airplane plane){
		dropCache();
		// The names are stored even when _view is null, in which case nothing is bound.
		destinations = DestinationForPassengers.getListOfNames();
		
		if (_view != null){
			view = _view;
			final DestinationsAdapter adapter = new DestinationsAdapter(context, plane);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, final int position, long id) {
					// Taps count only while the passenger destination list window has focus.
					if (WindowManager.hasFocus(DestinationListForPassengers.class.getName())){
						final DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));
						// Checks run in order and only the first failing one acts: locked, plane
						// too small, fuel short, passengers short, then departure; the position is
						// passed on to the fuel and passenger exchanges.
						if (!destination.isUnlocked()){
							// A negative unlock level marks a VIP destination: -1, -2 and -3 each
							// set a VIP title and open a dialog whose OK leads to payment or the
							// VIP screen; any other negative value opens the dialog without
							// setting a title. A locked destination with a level of zero or more
							// only shows the level it unlocks at.
							if (destination.getUnlockLevel() < 0){
								if(destination.getUnlockLevel() == -1)
									Dialog.setTitle("至尊VIP可解锁此航班");
								else if(destination.getUnlockLevel() == -2)
										Dialog.setTitle("至尊VIP可解锁此航班");
								else if(destination.getUnlockLevel() == -3)
									Dialog.setTitle("专享VIP或至尊VIP可解锁此航班");
								Dialog.setOkListener(new OnClickListener() {
			 						@Override
			 						public void onClick(View v) {
			 							Dialog.close();
			 							// When isUiOpen1 is false, a toast is shown and network
			 							// availability picks which payIndex call runs; otherwise
			 							// Vip opens directly.
			 							if(!GameActivity.isUiOpen1){
			 								Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", 10000).show();
		 									if (GameActivity.isNetAvailable(GameActivity.instance))
		 										GameActivity.payIndex(6,7);
		 									else
		 										GameActivity.payIndex(9,7);
			 							}else
			 								Vip.open(0,7);
			 							
			 						}
								});
								Dialog.open();
								
							} else
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.will_be_unlocked_at, destination.getUnlockLevel()));
						} else if (!destination.airplaneIsBigEnough(plane))
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_cant_handle_that_many_passengers));
						else if (destination.getFuelCost(plane) > GameState.getAmountFuel())
							Exchange.showAndOk(Currency.FUEL, destination.getFuelCost(plane) - GameState.getAmountFuel(),1,position);
						else if (destination.passengersNeeded() > 0) 
							Exchange.showPassengersNeeded(destination,position);
						else if (plane.setDestination(destination)) {
							// Reached only when setDestination succeeds, so the windows close and
							// the tutorial counter advances only on success.
							System.out.println("选择的航班position = "+position+"id = "+id);
							Hangar.close();
							DestinationListForPassengers.close();
							WindowManager.closeAll();
							// Fire the tutorial
							TutorialReward.plusOne("TUTORIAL_SEND_PLANE");
						}
					}
				}
			});
		}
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

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call builds a new destination object from the name and renders a new bitmap, so the
		 * item layout is inflated again for every row shown.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			if (convertView == null)
				view = new ImageView(context);
			else
				view = (ImageView)convertView;
			
			DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));
			Bitmap bitmap = getDestinationBitmap(destination, plane);
			view.setImageBitmap(bitmap);

			return view;
		}
	}
	
	private static Bitmap getDestinationBitmap(DestinationForPassengers destination, Airplane plane){
		String key = !destination.isUnlocked() ? destination.getKey() + "_locked" : String.format("%s-%s-%d", destination.getKey(), plane.getKey(), destination.getAmountCompleted());
		
		View view = Game.instance.inflate(R.layout.destination_item_for_passengers);

		ImageView image = (ImageView) view.findViewById(R.id.destination_image);
		
		View cost = view.findViewById(R.id.destination_cost);
		View profit = view.findViewById(R.id.destination_profit);
		ImageView lock = (ImageView) view.findViewById(R.id.destination_image_lock);
		ImageView viplock = (ImageView) view.findViewById(R.id.destination_vip_lock);
		ImageView bronze = (ImageView) view.findViewById(R.id.medal_bronze_image);
		ImageView silver = (ImageView) view.findViewById(R.id.medal_silver_image);
		ImageView gold = (ImageView) view.findViewById(R.id.medal_gold_image);
		TextStrokeView title = (TextStrokeView) view.findViewById(R.id.destination_title);
		TextStrokeView unlocklevel = (TextStrokeView) view.findViewById(R.id.destination_unlocklevel);
		TextStrokeView fuel = (TextStrokeView) view.findViewById(R.id.destination_fuel_amount);
		TextStrokeView passengers = (TextStrokeView) view.findViewById(R.id.destination_passengers_amount);
		TextStrokeView time = (TextStrokeView) view.findViewById(R.id.destination_time_amount);
		TextStrokeView cash = (TextStrokeView) view.findViewById(R.id.destination_amount_cash);
		TextStrokeView xp = (TextStrokeView) view.findViewById(R.id.destination_amount_xp);
		
		
		ImageView completedImage = (ImageView) view.findViewById(R.id.flights_completed_image);
		TextStrokeView completedAmount = (TextStrokeView) view.findViewById(R.id.flights_completed_text);
		// The completion count shows as, for example, "3x" once at least one flight is completed;
		// at zero the image and text are hidden.
		int completed = destination.getAmountCompleted();
		
		if (completed > 0){
			completedImage.setVisibility(View.VISIBLE);
			completedAmount.setVisibility(View.VISIBLE);
			completedAmount.setText(String.valueOf(completed) + "x");
		} else {
			completedImage.setVisibility(View.GONE);
			completedAmount.setVisibility(View.GONE);
		}
		
		boolean locked = !destination.isUnlocked();
		// needBiggerPlane matters only for destinations with a level of zero or more; VIP
		// destinations show cost and profit whatever the plane size.
		boolean needBiggerPlane = !destination.airplaneIsBigEnough(plane);
		
		// 目的地背景图片设置
		if(destination.getUnlockLevel() == -1){
			view.setBackgroundResource(R.drawable.destination_paris);
			lock.setVisibility(View.GONE);
			viplock.setImageResource(R.drawable.destination_v3_lock);
			}
		else if(destination.getUnlockLevel() == -2){
			view.setBackgroundResource(R.drawable.destination_newyork);
			lock.setVisibility(View.GONE);
			viplock.setImageResource(R.drawable.destination_v3_lock);
			}
		else if(destination.getUnlockLevel() == -3){
			view.setBackgroundResource(R.drawable.destination_bali);
			lock.setVisibility(View.GONE);
			viplock.setImageResource(R.drawable.destination_v1_lock);
			}
		else {
			viplock.setVisibility(View.GONE);
		}
		
		title.setText(destination.getName());	
		image.setImageBitmap(ObjectManager.getBitmapSkipCache(destination.getKey()));

		// VIP destinations always show cost and profit, and show the VIP lock only while locked.
		// Other destinations show cost and profit only when unlocked and the plane fits; otherwise
		// the unlock-level text takes their place. Example: an unlocked level-5 destination with a
		// plane too small hides cost and shows the need-bigger-airplane text.
		if(destination.getUnlockLevel() < 0){
			cost.setVisibility(View.VISIBLE);
			profit.setVisibility(View.VISIBLE);
			lock.setVisibility(View.GONE);
			viplock.setVisibility(locked ? View.VISIBLE : View.GONE);
			unlocklevel.setVisibility(View.GONE);
		}
		else{
			cost.setVisibility((!locked && !needBiggerPlane) ? View.VISIBLE : View.GONE);
			profit.setVisibility((!locked && !needBiggerPlane) ? View.VISIBLE : View.GONE);
			lock.setVisibility(locked ? View.VISIBLE : View.GONE);
			viplock.setVisibility(View.GONE);
			unlocklevel.setVisibility((!locked && !needBiggerPlane) ? View.GONE : View.VISIBLE);
		}

		// Locked takes precedence over too-small: a locked ordinary destination shows its unlock
		// level even if the plane is also too small. For a locked VIP destination the unlocklevel
		// view was hidden above, so the text set here is not shown.
		if (locked) {
			if(destination.getUnlockLevel() < 0){
				if(destination.getUnlockLevel() == -1)
					unlocklevel.setText("至尊VIP可解锁此航班");
				else if(destination.getUnlockLevel() == -2)
					unlocklevel.setText("至尊VIP可解锁此航班");
				else if(destination.getUnlockLevel() == -3)
					unlocklevel.setText("专享VIP或至尊VIP可解锁此航班");
			}
			else
				unlocklevel.setText(GameActivity.instance.getResources().getString(R.string.unlocked_at, destination.getUnlockLevel()));
		} else if (needBiggerPlane)
			unlocklevel.setText(GameActivity.instance.getResources().getString(R.string.need_bigger_airplane));
		
		passengers.setText(String.valueOf(destination.getPassengers()));
		time.setText(F.timeFormat(destination.getFlightTimeSeconds()));
		fuel.setText(F.numberFormat(destination.getFuelCost(plane), false));
		cash.setText(F.numberFormat(destination.getProfitCash(), false));
		xp.setText(F.numberFormat(destination.getProfitXP(), false));
		// Medals show cumulatively: silver also needs bronze, and gold needs all three, so a
		// destination that reports gold without bronze shows no medal.
		bronze.setVisibility(destination.hasBronzeMedal() ? View.VISIBLE : View.GONE);
		silver.setVisibility(destination.hasBronzeMedal() && destination.hasSilverMedal() ? View.VISIBLE : View.GONE);
		gold.setVisibility(destination.hasBronzeMedal() && destination.hasSilverMedal() && destination.hasGoldMedal() ? View.VISIBLE : View.GONE);
								
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED lets the layout take its natural size; layout then gives the view those
		// bounds so that draw fills the bitmap.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(new Canvas(bitmap));
		
		return bitmap;
	}	

}
