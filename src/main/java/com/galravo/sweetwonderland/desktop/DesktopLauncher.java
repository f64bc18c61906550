/*
 * Desktop entry point: it builds an LWJGL3 window configuration, records Desktop in the game's
 * static platform field and starts the game with a desktop platform object.
 */
package com.galravo.sweetwonderland.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.galravo.sweetwonderland.SweetWonderlandGame;

/**
 * Starts the game on libGDX's desktop backend, in a window half the size of the 640x960 world.
 * The phone's platform calls go to DesktopPlatform, which prints them.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Sweet Wonderland");
		config.setWindowedMode(320, 480);
		// This is set before the game is constructed, so the game sees Desktop from its first
		// call.
		SweetWonderlandGame.platform = SweetWonderlandGame.Platform.Desktop;
		new Lwjgl3Application(new SweetWonderlandGame(new DesktopPlatform()), config);
	}
}
