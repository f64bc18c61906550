/*
 * Screen whose stage is an ArcadeGameScreen.
 */
package app.screen;

import app.arcade.ArcadeGameScreen;

public class GameScreen extends BaseScreen {
	public GameScreen() {
		stage = new ArcadeGameScreen();
	}
}
