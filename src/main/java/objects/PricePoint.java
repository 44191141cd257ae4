/*
 * A PricePoint holds a purchasable amount in diamonds, gold or cash, together with price strings.
 * The first non-zero currency in the order diamonds, gold, cash decides the currency name, the
 * amount and both display texts.
 */
package objects;

import common.F;

public class PricePoint {
	
	public static String PRICEPOINT_SALE_SUFFIX = ".sale";
	
	public String		name;	
	public int 			goldAmount;
	public int 			cashAmount;
	public int			diamondsAmount;
	public String		dollarPrice, euroPrice;
	public boolean 		isSale = false;
	
	/**
	 * Returns an empty string when all three amounts are zero or less.
	 */
	public String currencyName() {
		return diamondsAmount > 0 ? "diamonds" : (goldAmount > 0 ? "gold" : (cashAmount > 0 ? "cash" : ""));
	}
	
	public int getAmount() {
		return diamondsAmount > 0 ? diamondsAmount : (goldAmount > 0 ? goldAmount : cashAmount);
	}
	
	public String toName() {
		
		// The && binds before ||, so the price counts as a sale either when the flag is set or
		// when the name ends with ".sale".
		final String sale = isSale || name != null && name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX) ? " (SALE)" : "";  
		
		// Amounts below 10000 are printed as they are, larger ones through F.numberFormat. For
		// example, 500 gold on sale gives "500 GOLD (SALE)". If diamonds and gold are both zero,
		// cash is shown even when it is 0.
		return	diamondsAmount > 0 ? 	(diamondsAmount < 10000 ? 	diamondsAmount + " DIAMONDS" + sale: 			F.numberFormat(diamondsAmount, false) + " DIAMONDS" + sale) : 
				goldAmount > 0 ? 		(goldAmount < 10000 ? 		goldAmount + " GOLD" + sale : 					F.numberFormat(goldAmount, false) + " GOLD" + sale) : 
										(cashAmount < 10000 ? 		cashAmount + " CASH" + sale : 					F.numberFormat(cashAmount, false) + " CASH" + sale);
	}
	
	/**
	 * Uses the same currency precedence and 10000 threshold as toName, but without the sale
	 * marker.
	 */
	public String toDescription() {
		return	diamondsAmount > 0 ? 	(diamondsAmount < 10000 ? 	"Add " + diamondsAmount + " diamonds" : 		"Add " + F.numberFormat(diamondsAmount, false) + " diamonds") : 
				goldAmount > 0 ? 		(goldAmount < 10000 ? 		"Add " + goldAmount + " gold" : 						"Add " + F.numberFormat(goldAmount, false) + " gold") : 
										(cashAmount < 10000 ? 		"Add " + cashAmount + " cash" : 						"Add " + F.numberFormat(cashAmount, false) + " cash");
	}
}
