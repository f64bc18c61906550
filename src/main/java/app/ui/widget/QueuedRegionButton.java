/*
 * Acts as a button that logs in when the game is not logged in, passing itself as the Clickable.
 * When the game is logged in, the button logs out and puts back its original picture.
 */
package app.ui.widget;

import app.level.BoardListener;
import app.manager.ScreenManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class QueuedRegionButton extends ButtonWidget implements BoardListener.Clickable {

	private TextureRegion region;

	public QueuedRegionButton(TextureRegion buttonRegion, TextureRegion confirmRegion, BoardListener.Marker listener) {
		super(buttonRegion);
		region = buttonRegion;
		setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (!ScreenManager.getInstance().getGame().isLoggedIn()) {
					ScreenManager.getInstance().getGame().logIn(QueuedRegionButton.this);
				} else {
					ScreenManager.getInstance().getGame().logOut();
					// Puts back the region given at construction.
					setRegion(region);
				}
			}
		}));
	}
}
