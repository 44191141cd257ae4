/*
 * Currency item holding a type and an amount in its parameters; use shows a money-received dialog
 * with the amount placed in the cash, gold or diamonds slot matching the type.
 */
package items;

import common.F;

import engine.GameActivity;

import gui.MoneyReceived;

public class Currency extends Item
{				
	private static final String TYPE = "TYPE";
	private static final String AMOUNT = "AMOUNT";
	
	public static final String GOLD = "GOLD";
	public static final String CASH = "CASH";
	public static final String DIAMONDS = "DIAMONDS";
	
	public Currency(Integer id, String parameters)
	{
		super(id, Currency.class.getSimpleName(), parameters);
	}
	
	public String getType()
	{
		return getParameter(TYPE);
	}
	
	public int getAmount()
	{
		// A missing AMOUNT reads as an empty string, and 0 is passed to F.toInt as the fallback.
		return F.toInt(getParameter(AMOUNT), 0);
	}
	
	public void use()
	{
		// Types are matched ignoring case, and an unrecognised type shows nothing.
		if(getType().equalsIgnoreCase(DIAMONDS))
		{
			MoneyReceived.show(GameActivity.string("you_received"), 0L, 0L, getAmount());
		}
		
		if(getType().equalsIgnoreCase(GOLD))
		{
			MoneyReceived.show(GameActivity.string("you_received"), 0L, getAmount(), 0L);
		}
		
		if(getType().equalsIgnoreCase(CASH))
		{
			MoneyReceived.show(GameActivity.string("you_received"), getAmount(), 0L, 0L);
		}
	}
	
	public static Currency get(String type, int amount)
	{
		return new Currency(0, TYPE + "=" + type + "&" + AMOUNT + "=" + amount);
	}
}
