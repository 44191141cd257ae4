/*
 * Tracks which cells of an 8-row by 7-column expansion grid are unlocked. The state lives in the
 * shared static unlocked array, indexed [y][x], and each cell is mirrored in a game-state property
 * named like "expansion[3,5]". checkExpansions copies saved properties into the grid, so it must
 * run after loading before any counts are taken. execute then unlocks one cell, saves it,
 * recounts, and forwards the count to the "EXPANSIONS" reward and to event tracking.
 */
package definitions;

import common.F;

import engine.GameActivity;

import java.util.HashMap;

//######################################################################
public class ExpansionDefinition {
  /**
   * Two cells in row 5 start unlocked; INITIAL_BLOCKS_UNLOCKED must match how many preset cells
   * there are.
   */
  public static int[][] unlocked = new int[][] {
    { 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 1, 0, 1 },
    { 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0 }
  };

  public static final String COST_CASH = "costCash";
  public static final String COST_DIAMONDS = "costDiamonds";

  public static final int SIZE = 8;

  private static HashMap<Integer, String> DBNAMES = new HashMap<Integer, String>();
  private static int INITIAL_BLOCKS_UNLOCKED = 2;

  //##########################
  public static int expansionsExecuted() {
    // Starting at minus the preset cells keeps them out of the count: with 5 unlocked cells the
    // result is 3.
    int result = -INITIAL_BLOCKS_UNLOCKED;

    for ( int i = 0; i < unlocked.length; i++ ) {
      for ( int j = 0; j < unlocked[ i ].length; j++ ) {
        if ( new ExpansionDefinition( j, i ).isAlreadyExecuted() ) {
          result++;
        }
      }
    }

    return Math.max( 0, result );
  }

  //##########################
  public static void checkExpansions() {
    for ( int i = 0; i < unlocked.length; i++ ) {
      for ( int j = 0; j < unlocked[ i ].length; j++ ) {
        // Missing properties default to "0", so unsaved cells keep their current state; only a
        // value of 1 changes a cell, and no cell is cleared here.
        int done = F.toInt( GameActivity.dcm.getGameStateProperty( toGameStatePropertyName( j, i ), "0" ), 0 );

        if ( done == 1 ) {
          unlocked[ i ][ j ] = 1;
        }
      }
    }
  }

  private int x;
  private int y;
  private String dbName;

  //##########################
  public ExpansionDefinition( int expansionX, int expansionY ) {
    // Clamps to the length rather than the last index, so a too-large coordinate becomes one past
    // the grid, which mayExecute then rejects.
    x = Math.min( expansionX, unlocked[ 0 ].length );
    y = Math.min( expansionY, unlocked.length );

    if ( DBNAMES == null ) {
      DBNAMES = new HashMap<Integer, String>();
    }

    // With y at most 8, the key x*1000+y is unique per cell, e.g. (3,5) gives 3005.
    int key = x * 1000 + y;

    dbName = DBNAMES.get( key );

    if ( dbName == null ) {
      dbName = toGameStatePropertyName( x, y );
      DBNAMES.put( key, dbName );
    }
  }

  //##########################
  public boolean execute() {
    // When not allowed, nothing is saved or reported and false is returned.
    boolean result = mayExecute();

    if ( result ) {
      GameActivity.dcm.setGameStateProperty( dbName, 1 );
      unlocked[ y ][ x ] = 1;
      int expNr = expansionsExecuted();
      RewardDefinition reward = RewardDefinition.get( "EXPANSIONS" );

      if ( reward != null ) {
          reward.setCurrentValue( expNr );
      }

      GameActivity.trackGameEvent( "Expansion", "#" + expNr );
    }

    return result;
  }

  //##########################
  public boolean mayExecute() {
    // Bounds are checked before indexing, so clamped out-of-range coordinates give false rather
    // than an exception.
    return y < unlocked.length && x < unlocked[ y ].length && unlocked[ y ][ x ] == 0;
  }

  //##########################
  public boolean isAlreadyExecuted() {
    // Also true for out-of-range coordinates, since it is just the negation of mayExecute.
    return !mayExecute();
  }

  //##########################
  public String getName() {
    return dbName;
  }

  //##########################
  public static String toGameStatePropertyName( int x, int y ) {
    return "expansion[" + x + "," + y + "]";
  }
}
//######################################################################
