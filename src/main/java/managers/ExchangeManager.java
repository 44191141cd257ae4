/*
 * Converts amounts between diamonds, cash, fuel and tourist points at fixed rates; diamond and
 * cash conversions are also scaled by a level-based devaluation factor. One overload returns the
 * input needed for a required output and rounds up. The other returns the output that a given
 * input buys and rounds down. Both return -1 for a pair they do not handle, and the first does not
 * handle cash to diamonds.
 */
package managers;

import common.F;

import engine.GameActivity;

import game.GameState;

public class ExchangeManager
{
    public enum Input { DIAMONDS, CASH }
    public enum Output { CASH, FUEL, TOURISTPOINTS, DIAMONDS }

    private static double cashValuePerDiamond = 1000.0;
    private static double oneDiamondToFuel = 20.0;
    private static double thousandCashToTouristPoints = 20.0;


    /**
     * Searches downward from the current level for an API property "deval_cash_<level>" and uses
     * the first one it finds. Example: at level 5 with only deval_cash_3 set, the value for level
     * 3 is used. If none is set, the factor is 1.0.
     */
    private static double getCashDevaluationFactor()
    {
        int level = GameState.getLevel();
        String temp = null;
        // try to get a value hint for the current level, if not availible try lower levels, else return default value
        while (temp == null && level >= 0) {
            temp = GameActivity.dcm.getApiProperty("deval_cash_" + level, null);
            level--;
        }

        return temp == null ? 1.0 : F.toDouble(temp, 1).doubleValue();
    }


    public static long exchangeValue(Input input, Output output, long amountOutputNeeded)
    {
        long value = -1;

        if (input == Input.DIAMONDS && output == Output.CASH) {
            double cashDevFactor = getCashDevaluationFactor();
            // Example: 2500 cash needed with factor 1 gives ceil(2.5) = 3 diamonds; with factor 2
            // it gives ceil(1.25) = 2. The result is never below 1.
            value = Math.max(1, (int) Math.ceil( (double)amountOutputNeeded / cashDevFactor / cashValuePerDiamond ));
        }
        else if (input == Input.DIAMONDS && output == Output.FUEL) {
            double temp = amountOutputNeeded;
            int diamondsAmount = 0;
            // Counts how many 20-fuel steps cover the need. For 45 fuel the steps go 45, 25, 5 and
            // then below 0, so 3 diamonds. A need of 0 or less skips the loop and still costs 1.
            while (temp > 0) {
                temp -= oneDiamondToFuel;
                diamondsAmount++;
            }
            return Math.max(1, Math.max(1, diamondsAmount));
        }
        else if (input == Input.CASH && output == Output.TOURISTPOINTS) {
            // Example: 3 points cost ceil(3000/20) = 150 cash. A single point would work out to 50
            // but is raised to the 100 minimum.
            value = (int) Math.max(100, Math.ceil( (double)(1000*amountOutputNeeded) / thousandCashToTouristPoints ));
        }

        return value;
    }


    public static long exchangeValue(Input input, long inputAmount, Output output)
    {
        long value = -1;

        if (input == Input.DIAMONDS && output == Output.CASH) {
            double cashDevFactor = getCashDevaluationFactor();
            int result = (int) Math.floor( (double)inputAmount * cashValuePerDiamond );
            // Example: 3 diamonds give 3000 cash, times a factor of 1.5 gives 4500.
            value = (int) Math.max(1, (double)result * cashDevFactor);
        }
        else if (input == Input.DIAMONDS && output == Output.FUEL) {
            value = Math.max(1, (int) Math.floor( (double)inputAmount * oneDiamondToFuel ));
        }
        else if (input == Input.CASH && output == Output.TOURISTPOINTS) {
            // 1000 cash gives 20 points, at least 1.
            value = Math.max(1, (int) Math.floor( (double)inputAmount * thousandCashToTouristPoints / 1000 ));
        }
        else if (input == Input.CASH && output == Output.DIAMONDS) {
            double cashDevFactor = getCashDevaluationFactor();
            int result = (int) Math.floor( (double)inputAmount / cashValuePerDiamond );
            // Example: 2500 cash floors to 2 diamonds before the factor is applied, and the result
            // is raised to at least 1 even when the cash is under 1000.
            value = (int) Math.max(1, (double)result / cashDevFactor);
        }

        return value;
    }
}
