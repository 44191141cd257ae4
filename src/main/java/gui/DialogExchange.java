/*
 * Confirmation dialog that converts an amount of one currency into another in GameState. open sets
 * the icons and formatted amounts. It then installs a fresh OK listener that captures this call's
 * currencies and amounts, so each open carries its own exchange. On OK the input is deducted and
 * the output credited, a message is shown and an event is tracked; then the dialog and ShopMenu
 * close. Cancel only hides, and hide clears the static instance so the next open inflates a new
 * window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.WindowManager;

/**
 * Conversion dialog
 *
 */
public class DialogExchange extends Window{
	
	private static DialogExchange instance;
	private Button cancel;
	private Button ok;

	private ImageView inputImage;
	private ImageView outputImage;
	private TextView inputValue;
	private TextView outputValue;
	

	private DialogExchange(){
		super(R.layout.dialog_exchange, true);
	}

	/**
	 * Only DIAMONDS and CASH inputs change the input image; other inputs keep the layout default.
	 * The diamonds are checked against the player's balance when OK is tapped.
	 */
	public static void open(final Exchange.Currency input, final long inputValue, final Exchange.Currency output, final long outputValue){
		// A second open while the dialog is visible is ignored, so the first exchange's amounts
		// and listener stay in place.
		if(isOpen()==false){
			checkInstance();
			
			if(input == Exchange.Currency.DIAMONDS)
				instance.inputImage.setImageResource(R.drawable.diamond);
			if(input == Exchange.Currency.CASH)
				instance.inputImage.setImageResource(R.drawable.cash);
			
			// Output images are set only for CASH, FUEL and TOURISTPOINTS; a DIAMONDS output keeps
			// the image from the layout.
			if(output == Exchange.Currency.CASH)
				instance.outputImage.setImageResource(R.drawable.cash);
			if(output == Exchange.Currency.FUEL)
				instance.outputImage.setImageResource(R.drawable.fuel);
			if(output == Exchange.Currency.TOURISTPOINTS)
				instance.outputImage.setImageResource(R.drawable.tourist);
			
			instance.inputValue.setText( F.numberFormat(inputValue, false));
			instance.outputValue.setText(F.numberFormat(outputValue, false));

			instance.ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Taps are ignored once the dialog has been hidden or while hasFocus is false.
					if(instance!=null && instance.hasFocus()){
						// Too few diamonds: the bank for the shortfall, nothing exchanged
						if(input == Exchange.Currency.DIAMONDS && inputValue > GameState.getAmountDiamonds()){
							GoToBank.open(inputValue - GameState.getAmountDiamonds());
							return;
						}
						// Only DIAMONDS and CASH inputs are deducted; other input currencies leave
						// the balances unchanged before the output is credited.
						if(input == Exchange.Currency.DIAMONDS)
							GameState.substractDiamonds(inputValue);
						if(input == Exchange.Currency.CASH)
							GameState.substractCash(inputValue);
						
						// At most one of these independent branches matches a given output, so a
						// single credit, message and tracking event follow.
						if(output == Exchange.Currency.CASH){
							GameState.addCash(outputValue, true);
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cash_added,  F.numberFormat(outputValue, false)));
							Game.trackDiamondsEvent("Exchange to cash",inputValue);
						}
						if(output == Exchange.Currency.DIAMONDS){
							GameState.addDiamonds(outputValue);
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.diamonds_added,  F.numberFormat(outputValue, false)));
                            Game.trackDiamondsEvent("Exchange to cash",inputValue);
						}
						if(output == Exchange.Currency.FUEL){
							GameState.addFuel(outputValue, true);
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.fuel_added,  F.numberFormat(outputValue, false)));
                            Game.trackDiamondsEvent("Exchange to fuel",inputValue);
						}
						if(output == Exchange.Currency.TOURISTPOINTS){
							GameState.addTouristPoints(outputValue, true);
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.tourist_points_added,  F.numberFormat(outputValue, false)));
							Game.trackCashEvent("Exchange to touristpoints",inputValue);
						}
						// hide nulls the static instance; ShopMenu is closed afterwards as well.
						instance.hide();
						ShopMenu.close();
					}
				}
			});
			
			instance.show();
		}
	}

	public static void close(){
		if(instance!=null)
			instance.hide();
	}

	@Override
	public void hide(){	
		super.hide();
		instance = null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance = new DialogExchange();
			instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		if(instance!=null && WindowManager.isVisible(DialogExchange.class.getName()))
			return true;
		else
			return false;
	}

	@Override
	public void getElements() {
		View view = getView();
		inputImage = (ImageView)view.findViewById(R.id.currency1_image);
		outputImage = (ImageView)view.findViewById(R.id.currency2_image);
		
		inputValue = (TextView)view.findViewById(R.id.currency1_value);
		outputValue = (TextView)view.findViewById(R.id.currency2_value);
		
		ok = (Button)view.findViewById(R.id.dialog_ok);
		cancel = (Button)view.findViewById(R.id.dialog_cancel);
	}

	@Override
	public void addListeners() {
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Cancel has the same focus check as OK, so a tap while another window has focus
				// does nothing.
				if(hasFocus())
					hide();
			}
		});
	}
}
