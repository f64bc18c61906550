/*
 * Screen whose stage is a HomeScreen.
 */
package app.screen;

import app.arcade.HomeScreen;

public class ResultScreen extends BaseScreen {
	public ResultScreen() {
		stage = new HomeScreen();
	}
}
