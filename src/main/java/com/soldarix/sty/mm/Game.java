package com.soldarix.sty.mm;

import android.os.Bundle;

import engine.GameActivity;

/**
 * Android Game application wrapper
 */
public class Game extends game.Game {
	protected static void init() {
		init(
			new Alarm(),
			Game.class.getPackage().getName(),
			GameActivity.Platform.GOOGLE_PLAY,
			"4.0.0",
			false,
			false,
			"tywx-mm",
			"com.soldarix.sty.mm",
			true
		);
	}

	/**
	 * Initializes the game and calls Android activity's onCreate
	 * @param savedInstanceState bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before init and super.onCreate so both run with the variant flag already on.
		ASIA_VARIANT = true;
		init();
		
		super.onCreate(savedInstanceState);
	}
}
