/*
 * Starts the game in an 800x480 desktop window with vsync and a 60 fps foreground cap, handing
 * NinjaSlimeDungeonGame to the LWJGL3 backend.
 */
package com.bribetor.ninjaslime;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("ninjaslime");
		// The screens' 800x480 camera.
		config.setWindowedMode(800, 480);
		config.useVsync(true);
		// MenuScreen's drift counts on about 16 ms frames.
		config.setForegroundFPS(60);
		// Runs the game loop here until the window closes.
		new Lwjgl3Application(new NinjaSlimeDungeonGame(), config);
	}
}
