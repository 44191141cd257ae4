/*
 * Named shortcuts, each passing one fixed raw sound resource to SoundManager.playSfx, so game code
 * can trigger an effect by name without handling resource ids.
 */
package game;

import com.soldarix.ciabasis.R;

import managers.SoundManager;

public class Sfx {
	public static void readyForTakeoff() {
		SoundManager.playSfx(R.raw.readyfortakeoff);
	}
	
	public static void prepareForLanding() {
		SoundManager.playSfx(R.raw.prepareforlanding);
	}
	
	public static void collect() {
		SoundManager.playSfx(R.raw.zeepbel);
	}
	
	public static void construction() {
		SoundManager.playSfx(R.raw.build);
	}
	
	public static void bulldozer() {
		SoundManager.playSfx(R.raw.demolish);
	}
	
	public static void fairy() {
		SoundManager.playSfx(R.raw.toverfee);
	}
	
	public static void applause() {
		SoundManager.playSfx(R.raw.loftrompet);
	}
}
