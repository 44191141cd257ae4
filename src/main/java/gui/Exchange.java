/*
 * Singleton exchange window plus static handlers that react when the player lacks a resource.
 * `open` builds the window lazily through `checkInstance` and shows it, and `hide` clears the
 * static reference so the next `open` builds a fresh one. Each shortfall handler branches on
 * `GameActivity.isUiOpen1` (or `isUiOpen2` for cash), then on network availability. It either
 * shows a toast and calls `GameActivity.payIndex` with one of two argument pairs, or shows a toast
 * and opens `LiBao` or `Vip`. Only a cash request can succeed: `ExchangeManager` prices it in
 * diamonds, and if the player holds enough, diamonds are deducted and cash added.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ExchangeManager;
import managers.WindowManager;

import objects.DestinationForCargo;
import objects.DestinationForPassengers;

public class Exchange extends Window {

	/**
	 * Non-null only from `checkInstance` until `hide`. `isOpen` also asks `WindowManager`, so a
	 * non-null value alone does not mean the window is showing.
	 */
	private static Exchange instance;

	private ImageView cancel, inputImage, outputImage;
	private TextView title, outputValue;
	private Button ok;

	/**
	 * Only `CASH` is ever converted. Any other value only produces a shortfall prompt.
	 */
	public static enum Currency {DIAMONDS, CASH, FUEL, TOURISTPOINTS};

	private Exchange() {
		super(R.layout.exchange, true);
	}

	/**
	 * Does nothing if already visible. Otherwise it creates the window if needed and shows it.
	 */
	public static void open() {
		if (!Exchange.isOpen()) {
			Exchange.checkInstance();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) instance.hide();
	}

	/**
	 * Both `close` and the cancel icon end here. Nulling `instance` forces the next `open` to
	 * construct and inflate a new window.
	 */
	public void hide() {
		super.hide();
		instance = null;
	}

	/**
	 * `inflate` runs right after construction, so the view exists before any `show`.
	 */
	public static void checkInstance() {
		if (instance == null) {
			instance = new Exchange();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(Exchange.class.getName()));
	}

	/**
	 * `ok` is cast to `gui.component.Button`, so the layout must declare that class for this id.
	 */
	public void getElements() {
		View view = getView();
		title = (TextView) view.findViewById(R.id.exchange_title);
		inputImage = (ImageView) view.findViewById(R.id.button_currency_image);
		outputImage = (ImageView) view.findViewById(R.id.exchange_output_image);
		outputValue = (TextView) view.findViewById(R.id.exchange_output_value);
		ok = (Button) view.findViewById(R.id.exchange_ok);
		cancel = (ImageView) view.findViewById(R.id.close_exchange);
	}


	public void addListeners() {
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are ignored while the window lacks focus.
				if (hasFocus()) hide();
			}
		});
	}


	/**
	 * Three outcomes. With `isUiOpen1` false and network up: toast and `payIndex(7, 7)`. With
	 * `isUiOpen1` false and no network: toast and `payIndex(8, 7)`. With `isUiOpen1` true: toast
	 * and `LiBao.open(7)`.
	 */
	public static void showPassengersNeeded(DestinationForPassengers dfp, int position) {
		if(!GameActivity.isUiOpen1){
		if (GameActivity.isNetAvailable(GameActivity.instance)) {
			Toast.makeText(GameActivity.instance, "居民不足！建议多建造些住宅或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
			GameActivity.payIndex(7, 7);}
		else{
			Toast.makeText(GameActivity.instance, "居民不足！建议多建造些住宅或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
			GameActivity.payIndex(8, 7);	
		}}else{ Toast.makeText(GameActivity.instance, "居民不足！建议多建造些住宅。", Toast.LENGTH_SHORT).show();
		   LiBao.open(7);
		}	
	}

	/**
	 * Same three-way choice as `showPassengersNeeded`, with cargo wording.
	 */
	public static void showCargoNeeded(DestinationForCargo dfg) {
		if(!GameActivity.isUiOpen1){
		if (GameActivity.isNetAvailable(GameActivity.instance)) {
			Toast.makeText(GameActivity.instance, "货物不足！建议升级运输设施！或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
			GameActivity.payIndex(7, 7);}
		else{Toast.makeText(GameActivity.instance, "货物不足！建议升级运输设施！或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
		GameActivity.payIndex(8, 7);}}
		else{ Toast.makeText(GameActivity.instance, "货物不足！建议升级运输设施！", Toast.LENGTH_SHORT).show();
		                                LiBao.open(7);}	
	}
	


	
 
 public static void show(Currency input, long outputDesired) {

  // A `DIAMONDS` input also takes this branch, but it matches neither toast check. It therefore
  // reaches `payIndex` or `LiBao.open` with no message shown.
  if (input != Currency.CASH) {

   if(!GameActivity.isUiOpen1){
    if (GameActivity.isNetAvailable(GameActivity.instance)) {
     if (input == Currency.FUEL) {Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();}
     if (input == Currency.TOURISTPOINTS) {Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();}
     GameActivity.payIndex(7, 7); 
    }
    else{
     if (input == Currency.FUEL) {Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();}
     if (input == Currency.TOURISTPOINTS) {Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();}
     GameActivity.payIndex(8, 7);}
   }
   else{
    if (input == Currency.FUEL) Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！", Toast.LENGTH_SHORT).show();
    if (input == Currency.TOURISTPOINTS) Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！", Toast.LENGTH_SHORT).show();
    LiBao.open(7);
   }
  }
  else {   // CASH
   // For example, if `exchangeValue` returns 50 and the player holds 40, then 50 > 40 and the
   // purchase prompt follows. Holding exactly 50 passes the check and all 50 are spent.
   long diamondsNeeded = ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS, 
                                                       ExchangeManager.Output.CASH, 
                                                       outputDesired);
   if (diamondsNeeded > GameState.getAmountDiamonds()) {
    // `isUiOpen2`, not `isUiOpen1`, decides between a payment prompt and the `Vip` window when
    // diamonds run short.
    if(!GameActivity.isUiOpen2){
     if (GameActivity.isNetAvailable(GameActivity.instance)) { Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得600钻石，双倍返利！", Toast.LENGTH_SHORT).show();
      GameActivity.payIndex(4, 2);}
     else{Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得230钻石，1.5倍返利！", Toast.LENGTH_SHORT).show();
      GameActivity.payIndex(3, 2);}}
    else{Vip.open(4,2);
     Toast.makeText(GameActivity.instance, "钻石不足！无法兑换足够的现金。", Toast.LENGTH_SHORT).show();
    }}
   else {GameState.substractDiamonds(diamondsNeeded);
    GameState.addCash(outputDesired, false);
    Exchange.close();
    Game.trackDiamondsEvent("Exchange to cash", diamondsNeeded);
   }
  }
 }

 
 
 
 /**
  * Follows the same branches and the same cash conversion as `show`.
  */
 public static void showAndOk(Currency input, long outputDesired, int one, int two) {

  if (input != Currency.CASH) {

   if(!GameActivity.isUiOpen1){
    if (GameActivity.isNetAvailable(GameActivity.instance)) {
     if (input == Currency.FUEL) {Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();}
     if (input == Currency.TOURISTPOINTS) {Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();}
     GameActivity.payIndex(7, 7); 
    }
    else{
     if (input == Currency.FUEL) {Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();}
     if (input == Currency.TOURISTPOINTS) {Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();}
     GameActivity.payIndex(8, 7);}
   }
   else{
    if (input == Currency.FUEL) Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！", Toast.LENGTH_SHORT).show();
    if (input == Currency.TOURISTPOINTS) Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！", Toast.LENGTH_SHORT).show();
    LiBao.open(7);
   }
  }
  else {   // CASH
   long diamondsNeeded = ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS, 
                                                       ExchangeManager.Output.CASH, 
                                                       outputDesired);
   if (diamondsNeeded > GameState.getAmountDiamonds()) {
    if(!GameActivity.isUiOpen2){
     if (GameActivity.isNetAvailable(GameActivity.instance)) { Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得600钻石，双倍返利！", Toast.LENGTH_SHORT).show();
      GameActivity.payIndex(4, 2);}
     else{Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得230钻石，双倍返利！", Toast.LENGTH_SHORT).show();
     GameActivity.payIndex(3, 2);}}
    else{Vip.open(4,2);
     Toast.makeText(GameActivity.instance, "钻石不足！无法兑换足够的现金。", Toast.LENGTH_SHORT).show();
    }}
   else {GameState.substractDiamonds(diamondsNeeded);
    GameState.addCash(outputDesired, false);
    Exchange.close();
    Game.trackDiamondsEvent("Exchange to cash", diamondsNeeded);
   }
  }
 }
}
