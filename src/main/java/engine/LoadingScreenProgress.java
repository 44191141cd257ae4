/*
 * Combines object-painting progress with elapsed time into one value from 0 to 10000, shown on the
 * loading screen's bar and percent label. startProgress must run first so the timer has a start
 * point. Each setPaintingProgress recomputes the total and pushes the display update to the UI
 * thread.
 */
package engine;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.isoengine.R;

public class LoadingScreenProgress {
	
	public static final int MIN_DURATION_MILLIS = 1000;
	public static final int MAX_PROGRESS = 10000;
	private static long startTime = 0, lastUpdate = 0;
	private static int progressTotal;
	private static int progressPaintingObjects;
	private static ProgressBar progressbar;
	private static TextView progresscounter;
	
	public static void startProgress() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Ready when the total reaches the maximum, or when no update has arrived for more than 500 ms
	 * and over 1000 ms have passed since startProgress.
	 */
	public static boolean isReady() {
		return
			progressTotal >= MAX_PROGRESS ||
			((lastUpdate > 0 && startTime > 0) &&
		 	(((int)(System.currentTimeMillis() - lastUpdate)) > 500 &&
		 	((int)(System.currentTimeMillis() - startTime)) > MIN_DURATION_MILLIS));
	}
	
	public static void setPaintingProgress(int progress) {
		// Input is clamped, so for example 12000 becomes 10000 and -5 becomes 0.
		progressPaintingObjects = Math.max(0, Math.min(MAX_PROGRESS, progress));
		updateTotalProgress();
	}
	
	public static void updateTotalProgress() {
		lastUpdate = System.currentTimeMillis();
		int timerPassedMillis = startTime <= 0 ? 0 : (int)(System.currentTimeMillis() - startTime);
		int progressTimer = timerPassedMillis <= 0 ? 0 :
			Math.max(0, Math.min(MAX_PROGRESS, ((timerPassedMillis * MAX_PROGRESS) / MIN_DURATION_MILLIS)));
		// painting counts for 90%, elapsed time for 10%
		progressTotal = (progressPaintingObjects * 90 + progressTimer * 10) / 100;
		
		// The views are looked up once from the loading screen and reused on later updates.
		if(progressbar == null) {
			progressbar = (ProgressBar)GameActivity.mLoadingScreen.findViewById(R.id.progressbar);
			progressbar.setMax(MAX_PROGRESS);
			
		}
		
		if(progresscounter == null) {
			progresscounter = (TextView)GameActivity.mLoadingScreen.findViewById(R.id.progress_counter);
			
		}
		
		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressbar != null) {
					progressbar.setProgress(progressTotal);
				}
				if(progresscounter != null) {
					// The integer division runs before ceil, so a total of 9999 shows 99%.
					progresscounter.setText((int)Math.ceil(progressTotal * 100 / MAX_PROGRESS) + "%");
				}
			}
			
		});
		
	}
	
}
