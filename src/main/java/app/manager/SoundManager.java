/*
 * Loads and plays the game's background music and sound effects through one shared instance.
 * Loading happens in two phases: loadSounds records each effect's file path and queues every
 * effect, music track and the low-time sound with the shared asset manager, and
 * loadSoundsFromStore runs after that queue has finished to read the on/off preferences and build
 * the playlist and the effect table. The play methods only work after both phases. The music and
 * sound flags are persisted in preferences by the toggle methods, and the screen-music methods
 * stop the menu music or the current track before starting the other.
 */
package app.manager;

import app.graphics.GameSettings;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import com.galravo.sweetwonderland.SweetWonderlandGame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public final class SoundManager {
	public enum ScreenKind {
		Menu, Play
	}

	/**
	 * Read from the "Music" preference, default true; it only stops music from starting, while
	 * stopping music ignores it.
	 */
	private boolean musicOn;
	/**
	 * Read from the "Sound" preference, default true; it gates playSound and the start of the
	 * low-time loop, but never stopping the loop.
	 */
	private boolean soundOn;

	public boolean isMusicOn() {
		return musicOn;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * None and Break get no path in loadSounds, so playSound returns null for them.
	 */
	public enum SoundEffect {
		None,
		Select,
		Match,
		Explostion,
		Hammer,
		Thunder,
		TargetCompleteBg,
		LetGo,
		LetGo2,
		Break,
		Good,
		Awesome,
		Perfect,
		WrongSwap,
		CookieStarAppear,
		FailMission,
		FailMission2,
		GetBackplane,
		IceBreaker,
		ChocolateBreaker,
		LockBreaker,
		GetCookieStar,
		ColorPop,
		WinDialog,
		WinDancingBg,
		WinDancingVoice,
		GetCoin,
		CreateSpecial,
		BadMonsterHit,
		BadMonsterWinOrAppear,
		BadMonsterFail,
		CookieJumperHit,
		CookieJumperWinOrAppear,
	}

	/**
	 * Picked at random between two menu tracks in loadSoundsFromStore and kept for this instance's
	 * lifetime.
	 */
	private Music menuMusic;
	/**
	 * Index 0 is the kill-bad-boss track that switchToMainTrack selects; indexes 1 and 2 are the
	 * ordinary play tracks.
	 */
	private ArrayList<Music> playlist;

	/**
	 * Index into playlist; set to 1 by loadSoundsFromStore, so the first play screen uses bg_play1
	 * unless switchScreenMusic changes it.
	 */
	private int currentTrack;
	private Sound lowerTimeSound;

	/**
	 * -1 means the low-time loop is not running, which stops a second overlapping loop from being
	 * started.
	 */
	private long lowerTimeSoundId;
	private Hashtable<SoundEffect, Sound> sounds;

	/**
	 * Exists only between loadSounds and loadSoundsFromStore; the second phase reads it and then
	 * sets it to null.
	 */
	private Hashtable<SoundEffect, String> soundPaths;

	private static SoundManager instance;

	/**
	 * Created lazily on first call; after dispose the next call builds a fresh manager whose flags
	 * are false and whose tables are empty until both load phases run again.
	 */
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}

		return instance;
	}

	/**
	 * Only queues work with the asset manager; nothing here is playable until the manager finishes
	 * loading. Every path ends in GameSettings.audioExtension, and the get calls in
	 * loadSoundsFromStore must build the same names.
	 */
	public void loadSounds() {
		lowerTimeSoundId = -1;
		soundPaths = new Hashtable<SoundEffect, String>();
		soundPaths.put(SoundEffect.Select, "sounds/select_click" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.Match, "sounds/eff_match" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.FailMission, "sounds/failmission_bg" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.FailMission2, "sounds/failmission_voice" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.CookieStarAppear, "sounds/eff_cookie_appear" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.Explostion, "sounds/booster_boom" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.Hammer, "sounds/booster_hammer" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.Thunder, "sounds/booster_thunder" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.TargetCompleteBg, "sounds/level_complete" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.LetGo, "sounds/letgo1" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.LetGo2, "sounds/letgo2" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.GetBackplane, "sounds/eff_getbackplane" + GameSettings.audioExtension);

		soundPaths.put(SoundEffect.IceBreaker, "sounds/ice_breaker" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.ChocolateBreaker, "sounds/chocolate_breaker" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.LockBreaker, "sounds/lock_breaker" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.GetCookieStar, "sounds/get_cookie" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.ColorPop, "sounds/eff_colorpop" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.CreateSpecial, "sounds/eff_createspecial" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.WinDialog, "sounds/win" + GameSettings.audioExtension);

		soundPaths.put(SoundEffect.WinDancingBg, "sounds/win_dancing_bg" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.WinDancingVoice, "sounds/win_sound" + GameSettings.audioExtension);

		soundPaths.put(SoundEffect.Good, "sounds/eff_good" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.Awesome, "sounds/eff_awesome" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.Perfect, "sounds/eff_perfect" + GameSettings.audioExtension);

		soundPaths.put(SoundEffect.WrongSwap, "sounds/wrong_swap" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.GetCoin, "sounds/get_coin" + GameSettings.audioExtension);

		soundPaths.put(SoundEffect.BadMonsterFail, "sounds/monster_fail" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.BadMonsterHit, "sounds/monster_hit" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.BadMonsterWinOrAppear, "sounds/monster_win" + GameSettings.audioExtension);

		soundPaths.put(SoundEffect.CookieJumperHit, "sounds/cookiejumper_hit" + GameSettings.audioExtension);
		soundPaths.put(SoundEffect.CookieJumperWinOrAppear, "sounds/cookiejumper_win" + GameSettings.audioExtension);

		for (String path : soundPaths.values()) {
			SweetWonderlandGame.getAssetManager().load(path, Sound.class);
		}

		// Background tracks are queued as Music, which libGDX streams; effects are queued as
		// Sound, which it holds in memory.
		SweetWonderlandGame.getAssetManager().load("sounds/bg_killbadboss" + GameSettings.audioExtension, Music.class);
		SweetWonderlandGame.getAssetManager().load("sounds/bg_play1" + GameSettings.audioExtension, Music.class);
		SweetWonderlandGame.getAssetManager().load("sounds/bg_play2" + GameSettings.audioExtension, Music.class);

		SweetWonderlandGame.getAssetManager().load("sounds/mn_bg1" + GameSettings.audioExtension, Music.class);
		SweetWonderlandGame.getAssetManager().load("sounds/mn_bg2" + GameSettings.audioExtension, Music.class);

		// Queued separately from soundPaths because it is kept in its own field and looped rather
		// than played once.
		SweetWonderlandGame.getAssetManager().load("sounds/lowerTime" + GameSettings.audioExtension, Sound.class);
	}

	/**
	 * Only flips and saves the flag; the caller has to call playScreenMusic for the change to be
	 * heard.
	 */
	public void toggleMusic() {
		musicOn = !musicOn;
		SweetWonderlandGame.getPreferences().putBoolean("Music", musicOn);
		SweetWonderlandGame.getPreferences().flush();
	}

	public void toggleSound() {
		soundOn = !soundOn;
		SweetWonderlandGame.getPreferences().putBoolean("Sound", soundOn);
		SweetWonderlandGame.getPreferences().flush();
	}

	/**
	 * Empties the effect table and playlist and drops the shared instance.
	 */
	public void dispose() {
		if (sounds != null) {
			sounds.clear();
		}

		if (playlist != null) {
			playlist.clear();
			playlist = null;
		}
		instance = null;
	}

	/**
	 * Must run after the asset manager has finished the queue from loadSounds, and only once per
	 * loadSounds call, because the path table is discarded at the end.
	 */
	public void loadSoundsFromStore() {
		musicOn = SweetWonderlandGame.getPreferences().getBooleanOr("Music", true);
		soundOn = SweetWonderlandGame.getPreferences().getBooleanOr("Sound", true);

		if (MathUtils.randomBoolean()) {
			menuMusic = SweetWonderlandGame.getAssetManager().get("sounds/mn_bg1" + GameSettings.audioExtension, Music.class);
		} else {
			menuMusic = SweetWonderlandGame.getAssetManager().get("sounds/mn_bg2" + GameSettings.audioExtension, Music.class);
		}

		lowerTimeSound = SweetWonderlandGame.getAssetManager().get("sounds/lowerTime" + GameSettings.audioExtension, Sound.class);

		currentTrack = 1;
		playlist = new ArrayList<Music>();
		playlist.add(SweetWonderlandGame.getAssetManager().get("sounds/bg_killbadboss" + GameSettings.audioExtension, Music.class));
		playlist.add(SweetWonderlandGame.getAssetManager().get("sounds/bg_play1" + GameSettings.audioExtension, Music.class));
		playlist.add(SweetWonderlandGame.getAssetManager().get("sounds/bg_play2" + GameSettings.audioExtension, Music.class));

		// Each recorded path is looked up as a loaded Sound and stored under its effect.
		sounds = new Hashtable<SoundEffect, Sound>();

		for (Map.Entry<SoundEffect, String> entry : soundPaths.entrySet()) {
			sounds.put(entry.getKey(), SweetWonderlandGame.getAssetManager().get(entry.getValue(), Sound.class));
		}

		soundPaths.clear();
		soundPaths = null;
	}

	/**
	 * Main track takes priority over a random one; with neither flag set the current track stays.
	 * With three tracks, random(1, 2) gives 1 or 2 and never picks the main track 0.
	 */
	public void switchScreenMusic(ScreenKind screenKind, boolean playMusic, boolean switchToMainTrack, boolean playRandomTrack) {
		int prevTrack = currentTrack;

		if (switchToMainTrack) {
			currentTrack = 0;
		} else if (playRandomTrack) {
			currentTrack = MathUtils.random(1, playlist.size() - 1);
		}

		// playScreenMusic only touches currentTrack, so without this stop the old track would keep
		// playing under the new one.
		if ((prevTrack != currentTrack) && playlist.get(prevTrack).isPlaying()) {
			playlist.get(prevTrack).stop();
		}

		playScreenMusic(screenKind, playMusic);
	}

	/**
	 * When playMusic is true and music is on, this starts the screen's music on a loop and stops
	 * the other screen's music. When playMusic is false, it stops only that screen's music,
	 * whatever musicOn is.
	 */
	public void playScreenMusic(ScreenKind screenKind, boolean playMusic) {
		if (playMusic) {
			if (musicOn) {
				if (screenKind == ScreenKind.Menu) {
					if (playlist.get(currentTrack).isPlaying()) {
						playlist.get(currentTrack).stop();
					}

					// The isPlaying check keeps repeated calls from restarting a track that is
					// already playing.
					if (!menuMusic.isPlaying()) {
						menuMusic.setLooping(true);
						menuMusic.play();
					}
				} else if (screenKind == ScreenKind.Play) {
					if (menuMusic.isPlaying()) {
						menuMusic.stop();
					}

					if (!playlist.get(currentTrack).isPlaying()) {
						playlist.get(currentTrack).setLooping(true);
						playlist.get(currentTrack).play();
					}
				}
			}
		} else {
			if (screenKind == ScreenKind.Menu) {
				if (menuMusic.isPlaying()) {
					menuMusic.stop();
				}
			} else if (screenKind == ScreenKind.Play) {
				if (playlist.get(currentTrack).isPlaying()) {
					playlist.get(currentTrack).stop();
				}
			}
		}
	}

	/**
	 * Returns the Sound so the caller can act on it; it returns null when sound is off or the
	 * effect has no loaded entry.
	 */
	public Sound playSound(SoundEffect soundEffect) {
		if (!soundOn) {
			return null;
		}

		if (sounds.containsKey(soundEffect)) {
			sounds.get(soundEffect).play();
			return sounds.get(soundEffect);
		}

		return null;
	}

	/**
	 * Starting needs sound on and no running loop. Stopping always stops the sound and resets the
	 * id.
	 */
	public void setLowerTimeLoop(boolean start) {
		if (start) {
			if (soundOn && (lowerTimeSoundId == -1)) {
				lowerTimeSoundId = lowerTimeSound.loop();
			}
		} else {
			lowerTimeSound.stop();
			lowerTimeSoundId = -1;
		}
	}
}
