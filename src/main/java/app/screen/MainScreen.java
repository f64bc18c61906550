/*
 * Screen whose stage is a LevelMapScreen.
 */
package app.screen;

import app.arcade.LevelMapScreen;

public class MainScreen extends BaseScreen {
	public MainScreen() {
		stage = new LevelMapScreen();
	}
}
