/*
 * Shows a purchase popup for one of four VIP pack types and sends its buy button to
 * GameActivity.payIndex. open picks the pack type from the requested number, network availability
 * and the stored viplv1/viplv2 states, then builds the window if needed, refreshes it and shows
 * it. The chosen vipType, isNet and markNum live in static fields that element setup and the click
 * listeners read, so open assigns them before the window is built. Closing clears the singleton,
 * so the next open creates a new window.
 */
package gui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public class  Vip extends Window {

	private static Vip instance;
	private static View view;
	private static RelativeLayout vipBack;
	private static ImageView close,vipInfo1,vipInfo2,vipInfo3,vipButton;
	/**
	 * Pack shown: 1 and 2 are one-time packs tracked by viplv1 and viplv2, while 3 and 4 pay
	 * without checking stored state. Any other value leaves every info image at its layout
	 * default.
	 */
	static int vipType;
	/**
	 * Passed through unchanged as the second argument of every payIndex call.
	 */
	private static int markNum = 0;
	private static boolean isNet = false;

	private Vip() {
		super(R.layout.vip, false);
	}

	// A "viplv" state of 99 means that one-time pack has already been bought
	public static void open(int num,int mark) {
		markNum = mark;
		isNet = GameActivity.isNetAvailable(GameActivity.instance);
		// Only simType 1 depends on real connectivity. Any other SIM type counts as online, which
		// selects the online image variants and pay codes.
		if(GameActivity.simType != 1){
			isNet = true;
		}
		if(isNet){
			// Online example: open(10, m) returns here if viplv1 is 99, before viplv2 is even
			// checked. Otherwise request 0 or 10 becomes pack 2, and any other number is used
			// directly as the type.
			if (isOpen()||( num==10 && F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)==99))
				return;	
			if(num==0||num==10){
				if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99)
					return;
				vipType = 2;
			}else{
				vipType = num;
			}
		}else{
			if (isOpen()||( num==10 && F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)==99))
				return;
			// Offline, request 2 is also redirected to pack 1. For example, open(2, m) with viplv1
			// at 0 shows pack 1 and pays with code 9.
			if(num==0||num==10||num==2){
				if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)==99)
					return;
				vipType = 1;
			}else{
				vipType = num;
			}		
		}
		// The type must be settled before this point because getElements and the buy listener read
		// vipType and isNet.
		checkInstance();
		instance.update();	
		instance.show();
	}
	public static void close() {
		if (instance!=null)
			instance.hide();
	}

	@Override
	public void hide() {
		CiaGuide.close();
		super.hide();
		// Clearing the singleton makes isOpen false and forces checkInstance to build a fresh
		// window next time.
		instance =null;
	}
	public static void checkInstance() {
		if (instance==null) {
			instance = new Vip();
			instance.inflate();
		}
	}
	public static boolean isOpen() {		
		return ((instance!=null)&&(WindowManager.isVisible(Vip.class.getName())));
	}
	@Override
	public void getElements() {
		view = getView();
		vipBack = (RelativeLayout) view.findViewById(R.id.vipback);
		close = (ImageView) view.findViewById(R.id.close_mall);
		vipInfo1 = (ImageView) view.findViewById(R.id.vipinfo1);
		vipInfo2 = (ImageView) view.findViewById(R.id.vipinfo2);
		vipInfo3 = (ImageView) view.findViewById(R.id.vipinfo3);
		vipButton = (ImageView) view.findViewById(R.id.vipbutton);	
		// When prices are hidden the button image is swapped. Each info image below likewise picks
		// a priced or unpriced drawable, and pack 1 and pack 4 also depend on isNet.
		if(!GameActivity.isDisPlayPrice)
			vipButton.setImageResource(R.drawable.vip9);
		if(vipType == 1){
			if(isNet){
				if(GameActivity.isDisPlayPrice)
					vipInfo1.setImageResource(R.drawable.vip1);
				else
					vipInfo1.setImageResource(R.drawable.vip6);
			}else{
				if(GameActivity.isDisPlayPrice)
					vipInfo1.setImageResource(R.drawable.vip17);
				else
					vipInfo1.setImageResource(R.drawable.vip16);
			}
			vipInfo2.setVisibility(View.GONE);
			vipInfo3.setVisibility(View.GONE);
		}else if(vipType == 2){
			vipInfo1.setVisibility(View.GONE);
			if(GameActivity.isDisPlayPrice)
				vipInfo2.setImageResource(R.drawable.vip2);
			else
				vipInfo2.setImageResource(R.drawable.vip7);
			vipInfo3.setVisibility(View.GONE);
		}else if(vipType == 3){
			vipInfo1.setVisibility(View.GONE);
			vipInfo2.setVisibility(View.GONE);
			if(GameActivity.isDisPlayPrice)
			    vipInfo3.setImageResource(R.drawable.vip10);
			else 
				vipInfo3.setImageResource(R.drawable.vip12);
		}else if(vipType == 4){
			vipInfo1.setVisibility(View.GONE);
			vipInfo2.setVisibility(View.GONE);
			if(isNet){
				if(GameActivity.isDisPlayPrice)
					vipInfo3.setImageResource(R.drawable.vip11);
				else
					vipInfo3.setImageResource(R.drawable.vip13);
			}else{
				if(GameActivity.isDisPlayPrice)
					vipInfo3.setImageResource(R.drawable.vip19);
				else
					vipInfo3.setImageResource(R.drawable.vip18);
			}		
		}
	}
	@Override
	public void addListeners() {	
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasFocus()){
					close();
					// A pending exit request is resumed once the popup closes: the quit dialog is
					// shown and the flag is reset so it fires only once.
					if(GameActivity.isExit){
						GameActivity.instance.OutGameAlert();
						GameActivity.isExit = false;
					}
				}
			}
		});	
		vipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(hasFocus()){	
					if(vipType == 1){
						// The stored state is read again at tap time. A pack already marked 99
						// shows a toast instead of starting payment.
						if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0) != 99){
							if(isNet){
								GameActivity.payIndex(5,markNum);
							}else{
								GameActivity.payIndex(9,markNum);
							}	
						}else{
							F.showToast("此礼包只能购买一次！");
						}
					}else if(vipType == 2){
						if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0) != 99){
							GameActivity.payIndex(6,markNum);
						}else{
							F.showToast("此礼包只能购买一次！");
						}
					}else if(vipType == 3){
						GameActivity.payIndex(2,markNum);
					}else if(vipType == 4){
						if(isNet){
							GameActivity.payIndex(4,markNum);
						}else{
							GameActivity.payIndex(3,markNum);
						}
					}		
					// The popup closes after every tap that passes the focus check, whether or not
					// payment was started.
					close();
				}
			}
		});
	}
	@SuppressLint("StringFormatMatches")
	public void update() {
		// Together with reload this forms a loop that reruns update every 500 ms while the window
		// stays open. The loop stops once isOpen turns false or the view is gone.
		if(getView()!=null) {
			reload();
		}
	}
	private void reload() {
		// new Handler() binds to the calling thread's looper, so update must run on a thread that
		// has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {		
				if((instance!=null)&&(isOpen()))
					instance.update();
			}
		}, 500);
	}
}
