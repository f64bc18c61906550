/*
 * Toggles sound effects on click and shows the on or off picture to match SoundManager. Both
 * constructors choose the first picture from the current state and install the same click action.
 * No music is restarted here.
 */
package app.ui.widget;

import app.graphics.TextureCache;
import app.manager.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SoundButton extends ButtonWidget {

	
	private TextureRegion soundOnRegion;
	private TextureRegion soundOffRegion;


	public SoundButton(float x, float y) {
		super(SoundManager.getInstance().isSoundOn() ? 
				TextureCache.getAllAtlas().findRegion("btn_sound") : 
				TextureCache.getAllAtlas().findRegion("btn_sound_off"), x, y);
		soundOnRegion = TextureCache.getAllAtlas().findRegion("btn_sound");
		soundOffRegion = TextureCache.getAllAtlas().findRegion("btn_sound_off");
		addToggleAction();
	}

	private void addToggleAction() {
		setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				SoundManager.getInstance().toggleSound();
				// The state is read back after toggleSound, so the picture matches the setting
				// SoundManager now holds.
				setRegion(SoundManager.getInstance().isSoundOn() ? 
						soundOnRegion :
						soundOffRegion);
			}
		}));
	}

	public SoundButton(TextureRegion soundOnRegion, TextureRegion soundOffRegion) {
		super(SoundManager.getInstance().isSoundOn() ? soundOnRegion : soundOffRegion);
		this.soundOnRegion = soundOnRegion;
		this.soundOffRegion = soundOffRegion;
		addToggleAction();
	}
}
