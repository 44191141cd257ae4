/*
 * Offers to buy an expansion block with diamonds, cash or both, showing a button only for each
 * currency that has a positive price, plus a sale banner when ApiManager reports a sale. Each buy
 * button re-reads the price at click time. If the balance falls short, it sends the shortfall to
 * the bank or the exchange; otherwise it unlocks the block and charges only if the unlock
 * succeeds. The block is static and must be set by open before the listeners run.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.ExpansionBlock;
import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class BuyLand extends Window {

	private static BuyLand instance;
	/**
	 * Set by open before the instance exists and read again by the click listeners, so prices are
	 * checked at click time.
	 */
	private static ExpansionBlock block;

	private View sale;
	private View option_diamonds;
	private View option_cash;
    private Button button_diamonds;
    private Button button_cash;
    private Button cancel;
	private TextView button_diamonds_text;
	private TextView button_cash_text;

	private BuyLand() {
		super(R.layout.buy_land, true);
	}

	public static void open(ExpansionBlock _block) {
		if (isOpen() == false) {
		
			block = _block;
			checkInstance();

			// For a block that is already unlocked, the option rows keep the layout's visibility;
			// only the sale banner below is updated.
			if (block.isUnlocked() == false) {
			
				int costDiamonds =  block.getCostDiamonds();
				int costCash =  block.getCostCash();
			
				// A currency with a zero price gets no button, so a block priced only in cash
				// shows only the cash option.
				if (costDiamonds > 0) {
					instance.option_diamonds.setVisibility(View.VISIBLE);
					instance.button_diamonds_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_diamonds, String.valueOf(costDiamonds)));
				}
				else
					instance.option_diamonds.setVisibility(View.GONE);
		
				if (costCash > 0) {
					instance.option_cash.setVisibility(View.VISIBLE);
					instance.button_cash_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_cash, F.numberFormat(costCash, false)));
				}
				else
					instance.option_cash.setVisibility(View.GONE);
				
			}
			
			boolean sale_active = ApiManager.isExpansionSale();
			instance.sale.setVisibility(sale_active ? View.VISIBLE : View.GONE);
			
			instance.show();
		}
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new BuyLand();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(BuyLand.class.getName()));
	}

	public void getElements() {
		View view = getView();
		
		sale = view.findViewById(R.id.sale);
		
		option_diamonds = view.findViewById(R.id.option_diamonds);		   
		option_cash = view.findViewById(R.id.option_cash);
		
	    button_diamonds = (Button)view.findViewById(R.id.button_diamonds);
	    button_cash = (Button)view.findViewById(R.id.button_cash);
	    cancel = (Button)view.findViewById(R.id.button_cancel);
		button_diamonds_text = (TextView)view.findViewById(R.id.button_diamonds_text);	
		button_cash_text = (TextView)view.findViewById(R.id.button_cash_text);	
	}

	public void addListeners() {
		button_diamonds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					int costDiamonds = block.getCostDiamonds();
					// When diamonds fall short, the bank opens for the difference: a cost of 50
					// with 20 on hand asks for 30.
					if (costDiamonds > GameState.getAmountDiamonds()) {
						long remaining_diamonds_needed = costDiamonds - GameState.getAmountDiamonds();
						GoToBank.open(remaining_diamonds_needed);
					}
					else {
						// Diamonds are deducted only after unlock reports success; a failed unlock
						// charges nothing and shows an error.
						if (block.unlock() == true) {
							GameState.substractDiamonds(costDiamonds);
						
							hide();
						
							GameActivity.trackDiamondsEvent("Expansion", costDiamonds);
						}
						else {
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
						}
					}
				}
			}
		});
		
		button_cash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					int costCash = block.getCostCash();
					// Same flow for cash, except that a shortfall opens the exchange window
					// instead of the bank.
					if (costCash > GameState.getAmountCash()) {
						long remaining_cash_needed = costCash - GameState.getAmountCash();
						Exchange.show(Exchange.Currency.CASH, remaining_cash_needed);
					} else {
						if (block.unlock() == true) {
							GameState.substractCash(costCash);
						
							hide();
						
							GameActivity.trackCashEvent("Expansion", costCash);
						}
						else {
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
						}
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
}
