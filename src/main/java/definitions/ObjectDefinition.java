/*
 * Reads object properties from the game's data store by object key and property name, adjusting
 * some of them for game state. The public methods choose between a raw lookup (the "safe"
 * variants) and an adjusted one, and decide whether a 25% sale discount applies. All of them end
 * in the private four-argument getProperty. The adjusted path rewrites display names, scales
 * construction prices by how many facilities already exist, and caps construction time early in
 * the game.
 */
package definitions;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Tutorial;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;

//######################################################################
public class ObjectDefinition {

  //##########################
  public static ArrayList<String> getKeysWithPropertyName( String name ) {
    return GameActivity.dcm.getKeysWithProperty( name );
  }

  //##########################
  public static String getProperty( String key, String name ) {
    return getProperty( key, name, false );
  }

  //##########################
  public static String getPropertySafe( String key, String name ) {
    return getProperty( key, name, true );
  }

  //##########################
  public static String getPropertySafeWithoutMultiplier( String key, String name ) {
    return getProperty( key, name, true, false );
  }

  //##########################
  public static String getPropertyWithoutMultiplier( String key, String name ) {
    return getProperty( key, name, false, false );
  }

  //##########################
  private static String getProperty( String key, String name, boolean safe ) {
    return getProperty( key, name, safe, true );
  }

  //##########################
  private static String getProperty( String key, String name, boolean safe, boolean multiplyReducedPrice ) {
    // A null key yields an empty string in every variant, before any lookup.
    String result = null;

    if ( key == null ) {
      result = "";
    } else if ( safe ) {
      // The safe path returns the stored value unchanged, skipping every rule below, including the
      // sale discount.
      result = GameActivity.dcm.getObjectProperty( key, name );
    } else {
      if ( name.equals( "name" ) ) {
        if ( ObjectManager.isAirplane( key ) ) {
          result = "";
        } else {
          // Resort hotels are redirected to shared name keys: hotel_resort_1 goes to resort1, and
          // any other key starting with hotel_resort goes to hotel1.
          if ( key.equals( "hotel_resort_1" ) ) {
            key = "resort1";
          } else if ( key.startsWith( "hotel_resort" ) ) {
            key = "hotel1";
          }

          String reference = Game.dcm.getObjectProperty( key, "stringReference" );

          // A non-empty stringReference replaces the key, so several objects can share one name.
          if ( reference != null && !reference.equals( "" ) ) {
            key = reference;
          }

          // Without a running game, the localized string lookup is skipped and the stored property
          // for the redirected key is returned instead.
          if ( Game.instance != null ) {
            result = GameActivity.string( key );
          } else {
            result = GameActivity.dcm.getObjectProperty( key, name );
          }
        }
      } else if ( name.equals( "constructionGold" ) ) {
        result = "0";
      } else if ( name.equals( "constructionCash" ) ) {
        if ( key.equalsIgnoreCase( "fueldepot" ) ) {
          // The price depends on how many depots already exist: 20000 for the first, then 35000
          // and 50000, then 0 cash, since later depots cost diamonds instead. Fuel depot cash
          // prices never get the sale discount.
          int amount = GameState.countFacilities( "fueldepot" );

          if ( amount == 0 ) {
            result = "20000";
          } else if ( amount == 1 ) {
            result = "35000";
          } else if ( amount == 2 ) {
            result = "50000";
          } else {
            result = "0";
          }
        } else {
          long original;

          // Attractions and decorations keep their base price regardless of how many are built.
          if ( ObjectManager.isAttraction( key ) ) {
            original = F.toLong( GameActivity.dcm.getObjectProperty( key, name ), 0 );
          } else if ( ObjectManager.isDecoration( key ) ) {
            original = F.toLong( GameActivity.dcm.getObjectProperty( key, name ), 0 );
          } else {
            original = F.toLong( GameActivity.dcm.getObjectProperty( key, name ), 0 );
            // Integer division truncates: base 8000 with 3 built gives 8000 + 24000 / 8 = 11000,
            // and base 100 with 1 built gives 112.
            int amount = GameState.countFacilities( key );

            // Each facility already built adds an eighth of the base price.
            original = original + ( ( amount * original ) / 8 );
          }

          if ( multiplyReducedPrice && ApiManager.isItemOnSale( key ) ) {
            // Multiplies before dividing, then truncates: 11000 on sale becomes 8250.
            result = String.valueOf( original * 75  / 100 );
          } else {
            result = String.valueOf( original );
          }
        }
      } else if ( name.equals( "constructionDiamonds" ) ) {
        long original = F.toLong( GameActivity.dcm.getObjectProperty( key, name ), 0 );

        if ( key.equalsIgnoreCase( "fueldepot" ) ) {
          int amount = GameState.countFacilities( "fueldepot" );

          // Counts existing depots, so the first three cost no diamonds, the fourth costs 150 and
          // later ones 200. Unlike the depot cash price, this can still be discounted, e.g. 150
          // becomes 112.
          if ( amount <= 2 ) {
            original = 0;
          } else if ( amount == 3 ) {
            original = 150;
          } else {
            original = 200;
          }
        }

        if ( multiplyReducedPrice && ApiManager.isItemOnSale( key ) ) {
          result = String.valueOf( original * 75  / 100 );
        } else {
          result = String.valueOf( original );
        }
      } else if ( name.equals( "constructionTime" ) && ( !Tutorial.isFinished() ) && ( GameState.getLevel() < 4 ) ) {
    	  long original = F.toLong( GameActivity.dcm.getObjectProperty( key, name ), 0 );
    	  // Caps the time at 30; shorter stored times are kept.
    	  result = (Math.min( 30, original ) + "");
      } else {
        result = GameActivity.dcm.getObjectProperty( key, name );
      }
    }

    return result;
  }
}
//######################################################################
