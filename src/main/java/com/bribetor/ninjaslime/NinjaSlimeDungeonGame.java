/*
 * Owns the sprite batch, font and preferences that the screens reach through the game object, then
 * opens on the menu. These fields stay null until create runs, so no screen may be built before
 * it.
 */
package com.bribetor.ninjaslime;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class NinjaSlimeDungeonGame extends Game {
	SpriteBatch spriteBatch;
	BitmapFont bitmapFont;
	// Holds "highcoinscore", the best coin count.
	Preferences prefs;

	@Override
	public void create() {
		spriteBatch = new SpriteBatch();
		// libGDX's built-in font
		bitmapFont = new BitmapFont();
		prefs = Gdx.app.getPreferences("ninjaslime");
		setScreen(new MenuScreen(this));
	}
}
