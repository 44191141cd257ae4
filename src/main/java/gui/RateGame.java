/*
 * Shows a window asking the player to rate the game, and opens the app's store page when the
 * player confirms. check() decides when to show it from the player's level, session time and days
 * played. It counts prompts in a saved game-state property, so each prompt needs four more played
 * days than the last. A static instance keeps it to one window, and a static check flag allows at
 * most one prompt per process until reset() clears both the counter and the flag.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.ApiManager;
import managers.WindowManager;

public class RateGame extends Window
{
  private static RateGame instance;
  
  private TextView ok;
  
  private ImageView close;
  
  private TextView text;

  /**
   * Cleared once check() shows the window, so later calls return false until reset().
   */
  private static boolean check = true;
  
  private RateGame()
  {
    super(GameActivity.getLayoutResourceID("rate_game"), true);
  }
  
  public static void open()
  {
    // When these features are disabled, nothing opens; check() likewise returns false before
    // testing any condition.
    if ( GameActivity.disableSparkSocFeatures() )
    {
      return;
    }
    if ( !isOpen() )
    {
      checkInstance();
      instance.show();
      GameActivity.trackWindowEvent("Rate Game");
    }
  }
  
  public static void close()
  {
    if ( instance != null )
    {
      instance.hide();
    }
  }
  
  @Override
  public void hide()
  {
    super.hide();
    // Clearing the instance makes the next checkInstance() inflate a new window.
    instance = null;
  }
  
  public static void checkInstance()
  {
    if ( instance == null )
    {
      instance = new RateGame();
      instance.inflate();
    }
  }

  public static boolean isOpen()
  {
    return instance != null && WindowManager.isVisible(RateGame.class.getName());
  }

  public void getElements()
  {
    View view = getView();
    
    ok = (TextView)GameActivity.instance.findViewByName(view, "button_ok");
    close = (ImageView)GameActivity.instance.findViewByName(view, "close");
    text = (TextView)GameActivity.instance.findViewByName(view, "text");
  }

  public void addListeners()
  {
    ok.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Acts only when the window has focus, and hides the window before the store is opened.
        if ( hasFocus() )
        {
          hide();

          GameActivity.trackClickEvent("Rate Game");

          if ( GameActivity.getPlatform() == GameActivity.Platform.AMAZON )
          {
            GameActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + GameActivity.getAppId())));
          }
          else
          {
            GameActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + GameActivity.getAppId())));
          }
        }
      }
    });
    
    close.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if ( hasFocus() )
        {
          hide();
        }
      }
    });
  }
  
  public static void reset()
  {
    GameActivity.dcm.setGameStateProperty("timesAskedForRating", "0");
    check = true;
  }
  
  // Opens the rating window every 4 played days once the player qualifies
  public static boolean check()
  {
    if ( GameActivity.disableSparkSocFeatures() )
    {
      return false;
    }
    // All four conditions must hold: the flag is set, no other window is showing, the level is
    // above 10 and at least 10 minutes have been played in this session.
    if ( check && !WindowManager.isAnyWindowVisible() && GameActivity.game_2.getUserLevel() > 10 && GameActivity.game_2.getMinutesPlayedInThisSession() >= 10 )
    {
      int timesAsked = F.toInt(GameActivity.dcm.getGameStateProperty("timesAskedForRating", "0"), 0);

      // The required days grow with each prompt: none asked needs 4 days, one asked needs 8 and
      // two asked need 12.
      if ( ApiManager.getDaysPlayed() >= ((timesAsked + 1) * 4) )
      {
        checkInstance();
        // Texts are set before open() so the window shows them from the start.
        instance.text.setText(GameActivity.string("rate_game_description", GameActivity.string("GAME_TITLE")));
        instance.ok.setText(GameActivity.string("rate_game"));
        
        open();
        
        // The count rises only when the window is shown, which moves the next threshold 4 days
        // further.
        GameActivity.dcm.setGameStateProperty("timesAskedForRating", Integer.valueOf(timesAsked + 1));
        
        check = false;
        
        return true;
      }
    }
    
    return false;
  }
}
