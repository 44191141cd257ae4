/*
 * Shows a popup listing items currently on sale, each drawn as a bitmap snapshot of a price card.
 * Tapping a card opens the construction option for that item. `check` decides whether to pop it up
 * automatically. It acts once per `recheck` and only when no window is visible. It also requires a
 * sale to be active and either no showing within the last five minutes or a different stored id.
 * The views and bitmaps made in `update` are collected in static lists so `freeResources` can
 * release them.
 */
package gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

public class ItemSaleNotification extends Window
{
	private static ItemSaleNotification instance = null;

	/**
	 * Static lists that grow with each `update` and are emptied only in `freeResources`, which
	 * recycles every bitmap.
	 */
	private static ArrayList<View> VIEWS = new ArrayList<View>();
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();
	/**
	 * One-shot gate for `check`. It is set again by `recheck`.
	 */
	private static boolean check = true;
	
	private LinearLayout items = null;
	private TextView title = null;
	private ImageView close = null;
	
	private ItemSaleNotification()
	{
		super(R.layout.item_sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}
	
	public static void open()
	{
		if (!ItemSaleNotification.isOpen())
    	{
			ItemSaleNotification.checkInstance();			
			instance.update();
			instance.show();
    	}
	}
	
	public static void close()
	{
		if (instance != null)
		{
    		instance.hide();
		}
	}
	
	@Override
	public void freeResources()
	{
		if (VIEWS != null)
		{
			for (View view : VIEWS)
			{
				if (view != null)
				{
					unbindDrawables(view);
				}
			}
			
			VIEWS.clear();
		}
		
		if (BITMAPS != null)
		{
			for (Bitmap bitmap : BITMAPS)
			{
				if (bitmap != null)
				{
					bitmap.recycle();
				}
			}
			
			BITMAPS.clear();
		}
		
		super.freeResources();
	}
	
	@Override
	public void hide()
	{
		super.hide();
		instance = null;
	}
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new ItemSaleNotification();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(ItemSaleNotification.class.getName()));
	}
	
	@Override
	public void getElements()
	{
		View view = this.getView();
		this.items = (LinearLayout) view.findViewById(R.id.items);
		this.title = (TextView) view.findViewById(R.id.title);
		this.close = (ImageView) view.findViewById(R.id.close);
	}
	
	@Override
	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!hasFocus())
				{
					return;
				}
				
				hide();
			}
		});
	}
	
	public static void recheck()
	{
		check = true;
	}
	
	public static boolean check()
	{
		// The flag is cleared only when no window is visible, so a check blocked by another window
		// is retried on the next call.
		if (check && !WindowManager.isAnyWindowVisible())
		{
			check = false;
			boolean forcePopup = true;
			long now = F.getYYYYMMDDHHSS();
			int lastId = F.toInt(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownId"), 0);
			long lastStamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownStamp"), 0);
			long diff = 0;					
			
			// With no stored stamp, `forcePopup` stays true. A gap under 300 seconds turns it off.
			// For example, shown 120 s ago means no forced popup.
			if (lastStamp != 0)
			{
				diff = F.getSecondsDiff(lastStamp, now);
				
				if (diff < (5*60))
				{
					forcePopup = false;
				}
			}
			
			// The id is always stored as 10 here, so within five minutes of a showing the second
			// condition also fails and the popup is suppressed.
			if (ApiManager.isItemSale() && (forcePopup || lastId != 10))
			{
				lastId = 10;
				// The stamp and id are saved before opening, so the next `check` sees this
				// showing.
				GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS());
				GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownId", lastId);
	    		ItemSaleNotification.open();
	    		
	    		return true;
			}
		}
		
		return false;
	}
	
	public void update()
	{
		ArrayList<String> itemsOnSale = ApiManager.getItemsOnSale();
		
		title.setText("** " + GameActivity.instance.getResources().getString(R.string.discount) + " **");
		// Only the layout is cleared. Earlier views and bitmaps stay in the static lists until
		// `freeResources`.
		items.removeAllViews();
		
		for (String key : itemsOnSale)
		{
			final String _key = key;
			final Bitmap bmp = ItemSaleNotification.getObjectBitmap(key);
			ImageView view = new ImageView(Game.instance);
			
			setDirtyBitmap(view, bmp);
			
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps are ignored while a construction option window is already open.
					if (!ConstructionOption.isOpen())
					{
						ConstructionOption.open(_key, 0);
					}
				}
			});
			
			this.items.addView(view);
			BITMAPS.add(bmp);
			VIEWS.add(view);
		}
	}
	
	private static Bitmap getObjectBitmap(String key)
	{
		// Inflated off-screen and never attached. It only serves as the source for the snapshot
		// bitmap.
		View view =	Game.instance.inflate(R.layout.item_on_sale);
		TextStrokeView newPrice = (TextStrokeView) view.findViewById(R.id.building_currency_value);
		TextStrokeView oldPrice = (TextStrokeView) view.findViewById(R.id.building_currency_old);
		ImageView currencyImage = (ImageView) view.findViewById(R.id.building_currency_image);
		ImageView preview =	(ImageView) view.findViewById(R.id.building_preview);
		
		Window.setCustomFontToAllTextViews(view);
		preview.setImageBitmap(ObjectManager.getPreviewBitmap(key));
		
		long cCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		long cDiamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		// The old price comes from the property read without the multiplier, and is shown struck
		// through next to the new one.
		long cCashOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionCash"), 0);
		long cDiamondsOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionDiamonds"), 0);
		
		// The larger of the two costs picks the currency. For example, cash 0 and diamonds 25
		// shows diamonds, and a tie shows cash.
		if (cDiamonds > cCash)
		{
			newPrice.setText(F.numberFormat(cDiamonds, false));
			oldPrice.setText(F.numberFormat(cDiamondsOld, false));
			currencyImage.setImageResource(R.drawable.diamond);
		}
		else
		{
			newPrice.setText(F.numberFormat(cCash, false));
			oldPrice.setText(F.numberFormat(cCashOld, false));
			currencyImage.setImageResource(R.drawable.cash);
		}
		
		oldPrice.setStrikeThrough(true);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED specs let the card take its natural size. The measured size then sets the
		// bitmap, the layout bounds and the drawing area, so measuring must come first.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
		
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(new Canvas(bitmap));
		
		return bitmap;
	}
}
