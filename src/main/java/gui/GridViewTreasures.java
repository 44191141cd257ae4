/*
 * Fills a two-way grid with currency exchange offers, each drawn as one bitmap, and runs an
 * offer's action when its cell is tapped. attach keeps the grid and builds the static treasures
 * list, then gives that same list to a TreasuresAdapter and to a click listener that looks offers
 * up by position. dropCache lets go of both. Each TreasureExchange pairs display data with a
 * Runnable. The adapter asks it for a bitmap, which getBitmap makes by inflating a layout, filling
 * it in and drawing it offscreen.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import common.F;

import game.Game;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ResourceManager;

public class GridViewTreasures {

	static private TwoWayGridView view = null;
	static private ArrayList<TreasureExchange> treasures;

	/**
	 * Detaches the click listener and unbinds drawables, then forgets the grid and the list, so
	 * the next attach starts from nothing.
	 */
	static public void dropCache() {
		if (view != null) {
			view.setOnItemClickListener(null);
			// The adapter is cleared here only on this one platform level; unbindDrawables clears
			// it on every later level too.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}
		view = null;
		if (treasures != null) {
			// The adapter holds this same list object, so clearing it also empties what the
			// adapter reports.
			treasures.clear();
		}
		treasures = null;
	}

	/**
	 * A null gridView leaves the grid, the list and the adapter exactly as they were.
	 */
	static public void attach(Context context, TwoWayGridView gridView, int exchangeType) {
		if(gridView != null) {
			view = gridView;

			final boolean isFuelSale = ApiManager.isOfferwallSale();
			final boolean isFuelTankSale = ApiManager.isDiamondsSale();
			final boolean isPaxSale = ApiManager.isPrivateSale();
			final boolean isTouristSale = ApiManager.isGoldSale();
			final boolean isCargoSale = ApiManager.isCashSale();

			// Every offer built below shows the sale badge according to the cash-sale flag.
			final boolean isOnSale = ApiManager.isCashSale();

			treasures = new ArrayList<TreasureExchange>();

			// In beta builds no offer is added, so the grid gets an adapter with zero cells.
			if (!Game.isBeta()) {
				String[] cashToDiamondLabels = new String[] {
						"1",
						"5",
						"10"
				};
				int[] cashToDiamondValues = new int[] {
						10000,
						50000,
						100000
				};

				// Type 1 builds one DIAMONDS_TO_CASH offer per label; for i = 0 that is label "1",
				// value 10000 and image cash_pack1.png, and a tap opens DialogExchange for 1
				// diamond to 10000 cash.
				if (exchangeType == 1) {
					for (int i = 0; i < cashToDiamondLabels.length; i++ ) {
						// The label also serves as the diamond price, so every label must parse as
						// an integer or Integer.parseInt throws NumberFormatException.
						final long diamonds = Integer.parseInt(cashToDiamondLabels[i]);
						// Copied into final locals so each anonymous Runnable captures its own
						// iteration's amounts.
						final long cash = cashToDiamondValues[i];
						treasures.add(new TreasureExchange(TreasureExchange.Type.DIAMONDS_TO_CASH, ResourceManager.getBitmapUnscaled("images/cash_pack" + (i+1) + ".png"), isOnSale, cashToDiamondLabels[i], cashToDiamondValues[i], new Runnable() {
							public void run() {
								DialogExchange.open(Exchange.Currency.DIAMONDS, diamonds, Exchange.Currency.CASH, cash);
							};
						}));
					}
				} else if (exchangeType == 2) {
					String[] diamondToGoldLabels = new String[] {
							"0.1",
							"6",
							"15",
							"30"
					};
					int[] diamondToGoldValues = new int[] {
							10,
							1200,
							3500,
							9000
					};
					for (int i = 0; i < cashToDiamondLabels.length; i++) {

					}
				}
			}
			
			// The adapter and the listener share one list, so a clicked position names the same
			// offer the cell was drawn from.
			TreasuresAdapter adapter = new TreasuresAdapter(context, treasures);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
					treasures.get(position).buy();
				}
			});
		}
	}

	/**
	 * One offer: type picks the icons and layout, inputAmount is the cost text, outputAmount the
	 * amount received, and the runnable is what buy performs.
	 */
	static class TreasureExchange {
		private Type type;
		private Bitmap bitmap;
		private String inputAmount;
		private int outputAmount;
		private boolean isSale;
		private Runnable runnable;

		public static enum Type { OFFERWALL, MONEY_TO_DIAMONDS, DIAMONDS_TO_GOLD , DIAMONDS_TO_CASH , GOLD_TO_FUEL, CASH_TO_PASSENGERS, CASH_TO_TOURISTPOINTS, CASH_TO_CARGO }; 

		/**
		 * With no bitmap, getBitmap shows the type's output drawable instead.
		 */
		public TreasureExchange(Type type, boolean isSale, String inputAmount, int outputAmount, Runnable cmd) {
			this(type, null, isSale, inputAmount, outputAmount, cmd);			
		}
		
		public TreasureExchange(Type type, Bitmap bitmap, boolean isSale, String inputAmount, int outputAmount, Runnable cmd) {
			this.type = type;
			this.bitmap = bitmap;
			this.isSale = isSale;
			this.inputAmount = inputAmount;
			this.outputAmount = outputAmount;
			this.runnable = cmd;
		}

		public void buy() {
			runnable.run();
		}

		/**
		 * Each call inflates a fresh view and allocates a new bitmap; nothing is cached between
		 * calls.
		 */
		public Bitmap getBitmap() {
			// Zero means no icon. OFFERWALL and MONEY_TO_DIAMONDS keep both ids at zero, so their
			// cost icon is hidden.
			int inputImageResId = 0;
			int outputImageResId = 0;
			int layoutId = R.layout.currency_option;

			String key = "";

			if (type == Type.OFFERWALL) {
				key = "OFFERWALL";
				layoutId = R.layout.currency_option_large;
			} else if (type == Type.MONEY_TO_DIAMONDS) {
				key = "MONEY_TO_DIAMONDS";
				layoutId = R.layout.currency_option_large;
			} else if (type == Type.DIAMONDS_TO_GOLD) {
				key = "DIAMONDS_TO_GOLD";
				inputImageResId = R.drawable.diamond_small;
				outputImageResId = R.drawable.gold;
				layoutId = R.layout.currency_option_large;
			} else if (type == Type.DIAMONDS_TO_CASH) {
				key = "DIAMONDS_TO_CASH";
				inputImageResId = R.drawable.diamond_small;
				outputImageResId = R.drawable.cash;
				layoutId = R.layout.currency_option_large;
			} else if (type == Type.GOLD_TO_FUEL) {
				key = "GOLD_TO_FUEL";
				inputImageResId = R.drawable.gold_small;
				outputImageResId = R.drawable.fuel;
			} else if (type == Type.CASH_TO_PASSENGERS) {
				key = "CASH_TO_PASSENGERS";
				inputImageResId = R.drawable.cash_small;
				outputImageResId = R.drawable.passengers;
			} else if (type == Type.CASH_TO_TOURISTPOINTS) {
				key = "CASH_TO_TOURISTPOINTS";
				inputImageResId = R.drawable.cash_small;
				outputImageResId = R.drawable.tourist;
			} else if (type == Type.CASH_TO_CARGO) {
				key = "CASH_TO_CARGO";
				inputImageResId = R.drawable.cash_small;
				outputImageResId = R.drawable.cargo;
			}

			key = String.format("%s-%d-%s-%d", key, (isSale ? 1 : 0), inputAmount, outputAmount);

			final View root_view = Game.instance.inflate(layoutId);

			ImageView root_image = (ImageView) root_view.findViewById(R.id.image);

			TextStrokeView root_value = (TextStrokeView) root_view.findViewById(R.id.currency_value);
			TextStrokeView root_old_value = (TextStrokeView) root_view.findViewById(R.id.currency_old_value);

			TextStrokeView root_cost = (TextStrokeView) root_view.findViewById(R.id.cost_value);
			ImageView root_cost_image = (ImageView) root_view.findViewById(R.id.cost_image);

			final ImageView root_sale = (ImageView) root_view.findViewById(R.id.sale);
			
			if (isSale) {
				root_sale.setVisibility(View.VISIBLE);
				if (outputAmount > 0) {
					// The struck-through old amount is half the offered one; outputAmount 10000 on
					// sale shows 5000 crossed out beside 10000.
					root_old_value.setText(F.numberFormat((outputAmount / 2), false));
					root_old_value.setStrikeThrough(true);
				} else {
					root_old_value.setText("");
					root_old_value.setStrikeThrough(false);
				}
			} else {
				root_sale.setVisibility(View.GONE);
				root_old_value.setText("");
				root_old_value.setStrikeThrough(false);
			}
			
			// A zero or negative output leaves the amount text blank.
			if (outputAmount > 0) {
				root_value.setText(F.numberFormat(outputAmount, false));
			} else {
				root_value.setText("");
			}

			// The cost is shown as the raw string, such as "0.1", with no number formatting.
			root_cost.setText(inputAmount);

			if (inputImageResId <= 0) {
				root_cost_image.setVisibility(View.GONE);
			} else {
				root_cost_image.setVisibility(View.VISIBLE);
				root_cost_image.setImageResource(inputImageResId);
			}

			// A supplied bitmap takes precedence over the type's drawable.
			if (bitmap != null) {
				root_image.setImageBitmap(bitmap);
			} else {
				root_image.setImageResource(outputImageResId);
			}
			// render the inflated view offscreen into a bitmap
			root_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// UNSPECIFIED specs let the parentless view take its natural content size.
			root_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// This local shadows the bitmap field, which stays unchanged.
			final Bitmap bitmap = F.createTransparentImage(root_view.getMeasuredWidth(), root_view.getMeasuredHeight());
			// Layout must come after measure and before draw, or the children would have no
			// positions to draw at.
			root_view.layout(0, 0, root_view.getMeasuredWidth(), root_view.getMeasuredHeight());
			root_view.draw(new Canvas(bitmap));

			return bitmap;
		}
	}

	/**
	 * Exposes the shared offer list to the grid, one ImageView per offer.
	 */
	public static class TreasuresAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<TreasureExchange> treasures;

		public TreasuresAdapter(Context context, ArrayList<TreasureExchange> treasures) {
			this.context = context;
			this.treasures = treasures;
		}

		/**
		 * DataSetObservable throws IllegalArgumentException when asked to unregister null.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// ignore null observers
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public int getCount() {
			return treasures.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the offer; code that needs the offer reads the
			// list.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Casting convertView is sound because this adapter only ever creates ImageViews. The
		 * bitmap is rendered again on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			if (convertView == null) {
				view = new ImageView(context);
			} else {
				view = (ImageView) convertView;
			}

			Bitmap bitmap = treasures.get(position).getBitmap();
			view.setImageBitmap(bitmap);

			return view;
		}

	}
}
