/*
 * Shows a set of up to six reward icons, each of which opens a progress window for its reward when
 * tapped. update() takes the first keys from RewardDefinition.getAllSorted() and compares them
 * with the keys shown last time. It rebuilds the child views only when the two lists differ. The
 * shown keys live in one static list shared by every instance, so after clear() the next update()
 * with any reward keys rebuilds the views.
 */
package gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;
import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;

import java.util.ArrayList;
import java.util.Iterator;

import managers.WindowManager;

public class Quests extends LinearLayout
{
	public Quests(Context context)
	{
		super(context);
	}
	
	public Quests(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
  
  /**
   * Keys currently shown, in display order. update() replaces the whole list rather than editing
   * it in place, and the next comparison is made against it.
   */
  private static ArrayList<String> list = new ArrayList<String>();
  
  /**
   * @category SETTERS
   */
  public static void clear()
  {
    list.clear();
  }

  public void update()
  {
    int i, maxSize;
    ArrayList<RewardDefinition> all;
    ArrayList<String> temp = new ArrayList<String>();
    
    all = RewardDefinition.getAllSorted();
    
    // Check if want to add video Reward
    boolean videoReward = false;
    if ( Game.game_2.getMinutesPlayedInThisSession() < 1 )
      videoReward = false;
    if ( videoReward )
      temp.add("videoReward");

    // Six slots, with a seventh only on a tablet when a video reward slot is taken.
    maxSize = 6;
    if ( videoReward && GameActivity.isTablet() )
      maxSize++;
    
    // Takes rewards in sorted order until the list holds maxSize keys. For example, with ten
    // rewards and maxSize 6, only the first six keys are kept.
    for ( RewardDefinition reward : all )
    {
      // Only up to maxSize elements
      if ( temp.size() < maxSize )
        temp.add(reward.getKey());
      else
        break;
    }
    
    // Compare both arrays
    if ( isDifferent(temp, list) )
    {
      // Views are rebuilt only on a change, so repeated calls with the same rewards keep the
      // existing views. The new list becomes the reference for the next comparison.
      list = temp;
      
      removeAllViews();
      
      for ( i = 0; i < list.size(); i++ )
      {
        final RewardDefinition reward = RewardDefinition.get(list.get(i));
        // A key with no definition gets no view, so fewer icons than keys can appear.
        if ( reward != null )
        {
          View view = Game.instance.inflate(R.layout.quest);
          ImageView image = (ImageView)view.findViewById(R.id.quest_image);
          ImageView exclamation = (ImageView)view.findViewById(R.id.quest_exclamationmark);
          
          image.setImageBitmap(reward.getSmallBitmap());
          // The exclamation mark stays visible until the reward reports that it has been shown.
          exclamation.setVisibility(reward.isShown() ? View.GONE : View.VISIBLE);
          view.setOnClickListener(new OnClickListener()
          {
            public void onClick(View v)
            {
              // Taps are ignored while any window is visible, so these icons never open a window
              // over another one.
              if ( !WindowManager.isAnyWindowVisible() )
              {
                if ( reward instanceof TutorialReward )
                {
                  TutorialRewardProgress.open((TutorialReward)reward);
                }
                else
                {
                  // An unavailable reward opens nothing. The posted update() runs on a later pass
                  // of the main loop and rebuilds the icons only if the sorted keys have changed.
                  if ( reward.isAvailable() )
                    RewardProgress.open(reward);
                  else
                    new Handler().post(new Runnable()
                    {
                      public void run()
                      {
                        update();
                      }
                    });
                }
              }
            }
          });
          this.addView(view);
        }
      }
    }
  }
  
  /**
   * @category HELPERS
   * 
   *           Compares 2 arrays
   * @param rewards1
   *          is One of the ArrayList{Reward} array
   * @param rewards2
   *          is the other ArrayList{Reward} array
   * @return True if the arrays are different, False otherwise.
   */
  private static boolean isDifferent(ArrayList<String> rewards1, ArrayList<String> rewards2)
  {
    int i;
    
    // The comparison ignores case, so ["A","b"] and ["a","B"] count as equal and cause no rebuild.
    // A null list or a length mismatch always counts as different.
    if ( rewards1 != null && rewards2 != null )
    {
      if ( rewards1.size() == rewards2.size() )
      {
        for ( i = 0; i < rewards1.size(); i++ )
        {
          if ( !rewards1.get(i).equalsIgnoreCase(rewards2.get(i)) )
          {
            // Found one differece.
            return true;
          }
        }
        
        // No differences found
        return false;
      }
      
      // Arrays`s length different
      return true;
    }
    
    // Set to null
    return true;
  }
}
