/*
 * Screen whose stage is a LuckySpinScreen.
 */
package app.screen;

import app.arcade.LuckySpinScreen;

public class OptionsScreen extends BaseScreen {
	public OptionsScreen() {
		stage = new LuckySpinScreen();
	}
}
