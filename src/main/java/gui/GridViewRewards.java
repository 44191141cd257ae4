/*
 * A single-column list of reward definitions: the constructor turns off the selection highlight,
 * stretches the column, spaces rows 8 pixels apart and installs RewardsAdapter over the caller's
 * list. Each row is inflated from the reward_item layout, looked up by resource name, and filled
 * with the reward's name, progress text and bar, image, and next-level cash, gold, diamond and XP
 * amounts. An amount and its icon are shown only when that amount is above zero.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

@SuppressWarnings("deprecation")

class GridViewRewards extends GridView{
	
	public GridViewRewards(Context ctx, ArrayList<RewardDefinition> list)
	{
		super(ctx);
		F.enableHardwareRendering(this);
		
		// A fully transparent ColorDrawable removes the pressed highlight; cache color hint 0
		// keeps the scroll cache transparent as well.
		setSelector(new ColorDrawable(0));
		setCacheColorHint(0);
		
	    setGravity(Gravity.FILL);
	    setNumColumns(1);
	    setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	    setHorizontalSpacing(0);
	    setVerticalSpacing(8);
		
		// The adapter holds the caller's list itself, so later changes to that list show up in the
		// grid.
		RewardsAdapter adapter = new RewardsAdapter(ctx, list);
	    
	    setAdapter(adapter);	    
	}
	
	
	public class RewardsAdapter extends BaseAdapter
	{				
		ArrayList<RewardDefinition> list;
		
		public RewardsAdapter(Context ctx, ArrayList<RewardDefinition> list)
		{	
			// The context is accepted but not stored.
			this.list = list;
		}
		
		
        /**
         * Null observers are skipped before reaching BaseAdapter; the grid's own are removed, so
         * they don't pile up when the grid is detached and attached again.
         */
        public void unregisterDataSetObserver (DataSetObserver observer)
        {
        	if (observer != null) super.unregisterDataSetObserver(observer);
        }
        
        
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{		
			View view = null;
			
			// A null list or an out-of-range position yields a null view instead of a row.
			if (list != null && position >= 0 && position < list.size())
			{
				if (convertView == null)
				{
					// Reused rows are fully rewritten below, so no values carry over from the
					// reward they showed before.
					view = GameActivity.instance.inflate(GameActivity.getLayoutResourceID("reward_item"));					
				}
				else
				{
					view = convertView;
				}
				
				View cash = GameActivity.instance.findViewByName(view, "reward_item_cash_image");
				View gold = GameActivity.instance.findViewByName(view, "reward_item_gold_image");
				View diamonds = GameActivity.instance.findViewByName(view, "reward_item_diamonds_image");
				View xp = GameActivity.instance.findViewByName(view, "reward_item_xp_image");
				
				ProgressBar progressbar = (ProgressBar)GameActivity.instance.findViewByName(view, "progressbar");
				
				ImageView image = (ImageView)GameActivity.instance.findViewByName(view, "reward_item_image");
				
				TextView title = (TextView)GameActivity.instance.findViewByName(view, "reward_item_title");
				TextView progress = (TextView)GameActivity.instance.findViewByName(view, "reward_progress");
				
				TextView amountCash = (TextView)GameActivity.instance.findViewByName(view, "reward_item_amount_cash");
				TextView amountGold = (TextView)GameActivity.instance.findViewByName(view, "reward_item_amount_gold");
				TextView amountDiamonds = (TextView)GameActivity.instance.findViewByName(view, "reward_item_amount_diamonds");
				TextView amountXP = (TextView)GameActivity.instance.findViewByName(view, "reward_item_amount_xp");
				
				Window.setCustomFontToAllTextViews(view);				
				
				RewardDefinition reward = list.get(position);
				
				Bitmap bitmap = reward.getBitmap();
				
				title.setText(reward.getName());
				progress.setText(reward.getProgressAsString());
				// The bar's value is whatever getProgressRelative returns for the scale 10000.
				progressbar.setProgress(reward.getProgressRelative(10000L));				
				
				amountCash.setText(F.numberFormat(reward.getNextLevelCash(), false));
				amountGold.setText(F.numberFormat(reward.getNextLevelGold(), false));
				amountDiamonds.setText(F.numberFormat(reward.getNextLevelDiamonds(), false));
				amountXP.setText(F.numberFormat(reward.getNextLevelXP(), false));
				
				// While a RewardList instance exists, the image goes through its setDirtyBitmap;
				// otherwise it is set directly.
				if (RewardList.instance != null)
				{
					RewardList.instance.setDirtyBitmap(image, bitmap);
				}
				else image.setImageBitmap(bitmap);
				
				// Zero and negative amounts both hide the value and, below, its icon.
				amountCash.setVisibility(reward.getNextLevelCash() > 0 ? View.VISIBLE : View.GONE);
				amountGold.setVisibility(reward.getNextLevelGold() > 0 ? View.VISIBLE : View.GONE);
				amountDiamonds.setVisibility(reward.getNextLevelDiamonds() > 0 ? View.VISIBLE : View.GONE);
				amountXP.setVisibility(reward.getNextLevelXP() > 0 ? View.VISIBLE : View.GONE);
				
				cash.setVisibility(reward.getNextLevelCash() > 0 ? View.VISIBLE : View.GONE);
				gold.setVisibility(reward.getNextLevelGold() > 0 ? View.VISIBLE : View.GONE);
				diamonds.setVisibility(reward.getNextLevelDiamonds() > 0 ? View.VISIBLE : View.GONE);
				xp.setVisibility(reward.getNextLevelXP() > 0 ? View.VISIBLE : View.GONE);				
			}
			
	    	return view;
		}				
	}	
}
