/*
 * Plays looping background music and short sound effects through Android MediaPlayer. The on/off
 * switches are the game-state properties "music" and "sfx", and a missing value counts as on. All
 * state is static and the public methods are synchronized. pause releases the music player and
 * blocks new sounds until resume creates the player again. Each effect gets its own player, which
 * a later playSfx call releases once it is more than 10 seconds old.
 */
package managers;

import android.media.MediaPlayer;

import common.F;
import common.Timer;

import engine.GameActivity;

import java.util.ArrayList;

public class SoundManager
{
    private static MediaPlayer music = null;
    private static int lastId = 0;
    private static boolean isPaused = false;
    /**
     * Effects that have started and not yet been released; they are cleaned up only inside
     * playSfx.
     */
    private static ArrayList<SFX> playing = new ArrayList<SFX>();
    /**
     * Restarted each time an effect plays, so it measures the time since the last effect began.
     */
    private static Timer timer = new Timer();

    public static synchronized void pause() { isPaused = true; stop(); }
    public static synchronized void resume() { isPaused = false; playMusic(); }


    /**
     * SFX CLASS
     * a single sound effect with its own player and start timer
     */
    public class SFX
    {
        // PRIVATE /////////////////////////////////////////////////////////////////////////////////////

        private Timer timer;
        /**
         * Null when MediaPlayer.create fails; start and cleanup both skip a null player.
         */
        private MediaPlayer player;

        // PUBLIC CONSTRUCTOR //////////////////////////////////////////////////////////////////////////

        public SFX(int resourceId)
        {
            player = MediaPlayer.create(GameActivity.instance, resourceId);
            if (player != null) {
                player.setLooping(false);
                player.setVolume(0.3f, 0.3f);
            }
        }

        // PUBLIC //////////////////////////////////////////////////////////////////////////////////////

        public void start()
        {
            if (player != null) player.start();
            timer = new Timer();
            timer.start();
        }

        public boolean hasExpired()
        {
            // Expiry counts from the moment the effect started, whatever the length of the sound.
            return timer.getProgressSeconds() > 10;
        }
    }


// PUBLIC STATIC ///////////////////////////////////////////////////////////////////////////////////


    public static synchronized void playSfx(String soundName)
    {
        playSfx(GameActivity.getRawResourceID(soundName));
    }


    public static synchronized void playSfx(int soundId)
    {
        if (isPaused) return;
        // The same sound is dropped if it comes again within 100 ms of the last effect, while a
        // different sound plays at once. Example: two identical taps 50 ms apart play once.
        if (isSfxOn() && (soundId != lastId || timer.getProgressMillis() > 100)) {
            try{
                // SFX is an inner class, so it needs an enclosing SoundManager instance to be
                // created.
                SFX sfx = new SoundManager().new SFX(soundId);
                if (sfx != null) {
                    sfx.start();
                    playing.add(sfx);
                    lastId = soundId;
                    timer.start();
                }
            }
            catch (IllegalStateException e) {
                F.debug(e);
            }
        }

        // Expired effects are released and dropped after each call; removing inside the loop skips
        // the next element, which is checked on a later call.
        for (int i = 0; i < playing.size(); i++) {
            SFX sfx = playing.get(i);
            if (sfx != null && sfx.hasExpired()) {
                if (sfx.player != null) sfx.player.release();
                playing.remove(sfx);
            }
        }
    }

    public static synchronized void toggleMusic()
    {
        if (isMusicOn()) turnMusicOff(); else turnMusicOn();
    }

    public static synchronized void toggleSfx()
    {
        if (isSfxOn()) turnSfxOff(); else turnSfxOn();
    }


    public static synchronized boolean isMusicOn()
    {
        String current = GameActivity.dcm.getGameStateProperty("music");
        // Any stored value other than "off", in any letter case, counts as on.
        return current == null || !current.equalsIgnoreCase("off");
    }

    public static synchronized boolean isSfxOn()
    {
        String current = GameActivity.dcm.getGameStateProperty("sfx");
        return current == null || !current.equalsIgnoreCase("off");
    }


    public static synchronized void turnMusicOn()
    {
        GameActivity.dcm.setGameStateProperty("music", "on");
        playMusic();
    }

    public static synchronized void turnMusicOff()
    {
        // The player is released first, and then the off setting is stored.
        stop();
        GameActivity.dcm.setGameStateProperty("music", "off");
    }

    public static synchronized void turnSfxOn()
    {
        GameActivity.dcm.setGameStateProperty("sfx", "on");
    }

    public static synchronized void turnSfxOff()
    {
        GameActivity.dcm.setGameStateProperty("sfx", "off");
    }


// PRIVATE STATIC METHODS //////////////////////////////////////////////////////////////////////////


    private static void stop()
    {
        if (music != null) {
            music.release();
            music = null;
        }
    }


    public static synchronized void playMusic()
    {
        if (isPaused) return;
        // The player is created once and reused. If creation fails, music stays null and the next
        // call tries again.
        if (music == null && GameActivity.instance != null) {
            try {
                music = MediaPlayer.create(GameActivity.instance, GameActivity.getRawResourceID("music"));
                if (music != null) {
                    music.setLooping(true);
                    music.setVolume(0.15f, 0.15f);
                }
            }
            catch (Exception e) {}
        }
        // The player is created even when music is off, but it only starts while the setting is
        // on.
        if (isMusicOn() && music != null) music.start();
    }
}
