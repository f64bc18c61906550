/*
 * Toggles game music on click and swaps its picture between the on and off regions. Both
 * constructors pick the first picture from the current music state, store the two regions, and
 * install the same click action. The coordinate form looks its regions up by name in the shared
 * atlas.
 */
package app.ui.widget;

import app.arcade.PlayScreen;
import app.graphics.TextureCache;
import app.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MusicButton extends ButtonWidget {

	
	/**
	 * Read inside the click runnable after toggleMusic, so the picture shows the new state.
	 */
	private TextureRegion musicOnRegion;
	private TextureRegion musicOffRegion;


	public MusicButton(float x, float y) {
		super(SoundManager.getInstance().isMusicOn() ? 
				TextureCache.getAllAtlas().findRegion("btn_music") : 
				TextureCache.getAllAtlas().findRegion("btn_music_off"), x, y);
		musicOnRegion = TextureCache.getAllAtlas().findRegion("btn_music");
		musicOffRegion = TextureCache.getAllAtlas().findRegion("btn_music_off");
		addToggleAction();
	}

	private void addToggleAction() {
		setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				SoundManager.getInstance().toggleMusic();
				// The state is read back from SoundManager after toggling, not flipped locally, so
				// the picture follows the manager.
				setRegion(SoundManager.getInstance().isMusicOn() ? 
						musicOnRegion :
						musicOffRegion);
				// Restarts the music kind for the current screen with the new on/off state: Play
				// when getStage() is a PlayScreen, Menu otherwise.
				if(getStage() instanceof PlayScreen) 
					SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Play, SoundManager.getInstance().isMusicOn());
				else 
					SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Menu, SoundManager.getInstance().isMusicOn());
			}
		}));
	}

	public MusicButton(TextureRegion musicOnRegion, TextureRegion musicOffRegion) {
		super(SoundManager.getInstance().isMusicOn() ? musicOnRegion : musicOffRegion);
		this.musicOnRegion = musicOnRegion;
		this.musicOffRegion = musicOffRegion;
		addToggleAction();
	}
}
