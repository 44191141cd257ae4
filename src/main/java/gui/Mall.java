/*
 * Shows a shop window with two product pages, where tapping an item starts a purchase through
 * GameActivity.payIndex. open creates and inflates the single instance, resets to page 0, builds
 * that page into the info container, starts a self-rescheduling refresh loop and then shows the
 * window. Every view reference is static and is filled by getElements, so createView depends on
 * those fields already being set. hide empties and drops the container and the instance, which
 * ends the refresh loop and makes the next open inflate again.
 */
package gui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import managers.WindowManager;

public class Mall extends Window {
	private Mall() {
		super(R.layout.mall,false);
	}
	
	/**
	 * Single live window; it is null whenever the shop is closed, which isOpen, close and the
	 * refresh callback all rely on.
	 */
	private static Mall instance;
	
	public static void open(){
		if(!isOpen()){
			Mall.checkInstance();
			Mall.layoutIndex = 0;
			createView();
			Mall.instance.update(); 
			Mall.instance.show();
		}
	}
	
	public static void close(){
		if(Mall.instance != null){
			Mall.instance.hide();
		}	
	}
	
	@Override
	public void hide() {
		CiaGuide.close();
		super.hide();
		// Clearing the container before dropping it releases the page views and their listeners.
		// After this, createView must not run until open has called checkInstance again, because
		// infoLayout is null.
		Mall.infoLayout.removeAllViews();
		Mall.infoLayout = null;
		
		// Nulling the instance makes the pending reload callback stop at its next tick.
		Mall.instance = null;
	}
	
	public static void checkInstance() {
		if(Mall.instance == null){
			Mall.instance = new Mall();
			Mall.instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		return Mall.instance != null && WindowManager.isVisible(Mall.class.getName());
	}
		
	private static View view;
	private static ImageView close, diamondsTab; 
	private static RelativeLayout infoLayout;

	/**
	 * Selects the page createView builds: 0 builds the diamonds page and 1 the resources page; any
	 * other value leaves the container empty.
	 */
	private static int layoutIndex = 0;
	
	/**
	 * Rebuilds the current page from scratch on each call: it inflates a fresh layout, wires its
	 * four image and four text cells, and sets the tab image for that page. It reads infoLayout
	 * and diamondsTab, so getElements must have run first.
	 */
	public static void createView(){
		
		// Removing the old views first keeps repeated tab taps from stacking pages.
		if(Mall.infoLayout != null)
			Mall.infoLayout.removeAllViews();
		if(Mall.layoutIndex == 0){
			View diamondsView = Game.instance.inflate(R.layout.mall_diamonds);
			ImageView img_item0 = (ImageView) diamondsView.findViewById(R.id.img_item0);
			ImageView img_item1 = (ImageView) diamondsView.findViewById(R.id.img_item1);
			ImageView img_item2 = (ImageView) diamondsView.findViewById(R.id.img_item2);
			ImageView img_item3 = (ImageView) diamondsView.findViewById(R.id.img_item3);
			TextView text_item0 = (TextView) diamondsView.findViewById(R.id.text_item0);
			TextView text_item1 = (TextView) diamondsView.findViewById(R.id.text_item1);
			TextView text_item2 = (TextView) diamondsView.findViewById(R.id.text_item2);
			TextView text_item3 = (TextView) diamondsView.findViewById(R.id.text_item3);
			
			// The image and the text of one cell start the same purchase, so both get identical
			// handlers.
			img_item0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The first diamond item is limited: while GameState.isOnlyOneBuy is true, a
					// tap shows a toast instead of starting a purchase.
					if(!GameState.isOnlyOneBuy()) {
						GameActivity.payIndex(1,3);
					}else {
						F.showToast("对不起！此商品限购一次。");
					}
				}
			});
			
			img_item1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(2,3);
				}
			});
			
			img_item2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(3,3);
				}
			});
			
			img_item3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(4,3);
				}
			});
			
			text_item0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!GameState.isOnlyOneBuy()) {
						GameActivity.payIndex(1,3);
					}else {
						F.showToast("对不起！此商品限购一次。");
					}
				}
			});
			
			text_item1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(2,3);
				}
			});
			
			text_item2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(3,3);
				}
			});
			
			text_item3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(4,3);
				}
			});
			
			Mall.infoLayout.addView(diamondsView);
			Mall.diamondsTab.setImageResource(R.drawable.mall_tab3);
		}else if(Mall.layoutIndex == 1){
			View resView = Game.instance.inflate(R.layout.mall_res);
			ImageView img_item0 = (ImageView) resView.findViewById(R.id.img_item0);
			ImageView img_item1 = (ImageView) resView.findViewById(R.id.img_item1);
			ImageView img_item2 = (ImageView) resView.findViewById(R.id.img_item2);
			ImageView img_item3 = (ImageView) resView.findViewById(R.id.img_item3);
			TextView text_item0 = (TextView) resView.findViewById(R.id.text_item0);
			TextView text_item1 = (TextView) resView.findViewById(R.id.text_item1);
			TextView text_item2 = (TextView) resView.findViewById(R.id.text_item2);
			TextView text_item3 = (TextView) resView.findViewById(R.id.text_item3);
			
			// Resource items use payment indices 10 to 13 where diamond items use 1 to 4; the
			// second argument is 3 for every item.
			img_item0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(10,3);
				}
			});
			
			img_item1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(11,3);
				}
			});
			
			img_item2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(12,3);
				}
			});
			
			img_item3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(13,3);
				}
			});
			
			text_item0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(10,3);
				}
			});
			
			text_item1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(11,3);
				}
			});
			
			text_item2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(12,3);
				}
			});
			
			text_item3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameActivity.payIndex(13,3);
				}
			});
			
			Mall.infoLayout.addView(resView);
			Mall.diamondsTab.setImageResource(R.drawable.mall_tab2);
		}
	}
	
	public void getElements(){
		Mall.view = this.getView();
		Mall.close = (ImageView) Mall.view.findViewById(R.id.close_mall);
		
		Mall.diamondsTab = (ImageView) Mall.view.findViewById(R.id.mall_tab2);
		Mall.infoLayout = (RelativeLayout) Mall.view.findViewById(R.id.mall_info_layout);
	}

	public void addListeners(){
		Mall.close.setOnClickListener(
				new ImageView.OnClickListener(){
					public void onClick(View v) {
						// Taps are ignored unless this window has focus, so a window on top of the
						// shop cannot close it through this button.
						if(Mall.this.hasFocus()) {
							Mall.close();
						}
					}
				}
		);

		Mall.diamondsTab.setOnClickListener(
				new ImageView.OnClickListener(){
					public void onClick(View v) {
						if(Mall.this.hasFocus()) {
							Mall.layoutIndex = 0;
							createView();
						}
					}
				}
		);
	}
	
	@SuppressLint("StringFormatMatches")
	public void update(){
		if(this.getView() != null){
			this.reload();
		}
	}

	// Keeps refreshing every 500 ms while the window stays open
	private void reload() {
		// The Handler binds to the calling thread's looper, so update must run on a looper thread
		// such as the UI thread. Each tick checks isOpen before calling update again, so after
		// hide nulls the instance the pending callback runs once and the chain ends.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Mall.instance != null && Mall.isOpen()){
					Mall.instance.update();
				}
			}
		}, 500);
	}
}
