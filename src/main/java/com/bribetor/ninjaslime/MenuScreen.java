/*
 * Shows the title screen: each render clears to grey, then draws a blinking start prompt, the
 * saved high score, a centred logo and a ninja sprite that drifts diagonally and wraps around the
 * 800x480 view. Motion and blinking are timed from wall-clock milliseconds between renders, not
 * from the delta argument. A fresh touch switches to a new GameScreen and frees this screen's
 * three textures.
 */
package com.bribetor.ninjaslime;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.TimeUtils;

public class MenuScreen implements Screen {
	final int screenX = 800;
	final int screenY = 480;
	final NinjaSlimeDungeonGame game;
	OrthographicCamera camera;
	Texture ninjaWalkTexture;
	Texture logoTexture;
	Texture wheeeImage;
	long lastTextBlink;
	long lastRender;
	boolean textVisible;
	int ninjaX;
	int ninjaY;
	/**
	 * Starts true so that a touch already held when the menu appears does not start the game; the
	 * finger must lift first.
	 */
	boolean touched = true;

	public MenuScreen(final NinjaSlimeDungeonGame gam) {
		this.game = gam;

		// create the camera and load the textures
		camera = new OrthographicCamera();
		camera.setToOrtho(false, screenX, screenY);
		ninjaWalkTexture = new Texture(Gdx.files.internal("data/ninjawalk1.png"));
		
		// Scales the shared game font, so the change also affects other screens that draw with it.
		game.bitmapFont.getData().setScale(2.2f);
		
		logoTexture = new Texture(Gdx.files.internal("data/ninjalogo.png"));
		wheeeImage = new Texture(Gdx.files.internal("data/wheee.png"));

		lastRender = lastTextBlink = TimeUtils.millis();
		textVisible = true;
		ninjaX = 0;
		ninjaY = 0;
	}

	@Override public void render(float delta) {
		// clear the screen with a grey color.
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// tell the camera to update its matrices.
		camera.update();

		// tell the SpriteBatch to render in the coordinate system specified by the camera
		game.spriteBatch.setProjectionMatrix(camera.combined);
		
		// begin a new batch and draw the menu text, the ninja and the logo
		game.spriteBatch.begin();
		if(textVisible){
			game.bitmapFont.draw(game.spriteBatch, "Tap To Start", 280, 140);
		}
		game.bitmapFont.draw(game.spriteBatch, "High Score:" + game.prefs.getInteger("highcoinscore"), 280, 100);
		game.spriteBatch.draw(ninjaWalkTexture, ninjaX, ninjaY);
		game.spriteBatch.draw(wheeeImage, ninjaX + 64, ninjaY + 32);
		game.spriteBatch.draw(logoTexture,  400 - logoTexture.getWidth()/2, 240 - logoTexture.getHeight()/2);
		game.spriteBatch.end();
		
		//Timing Stuff
		long thisFrameTime = TimeUtils.millis();
		long sinceLastRender = thisFrameTime - lastRender;
		lastRender = thisFrameTime;
		
		// 50 ms between renders moves the sprite 20 right and 30 down; the compound assignment
		// truncates fractional results to int.
		ninjaX += sinceLastRender * .4;
		ninjaY -= sinceLastRender * .6;
		
		if(ninjaY < -32) ninjaY = screenY;
		if(ninjaX > screenX) ninjaX = 0;
		
		// Flips the prompt at most once per render, once more than 800 ms have passed since the
		// last flip.
		if(lastTextBlink + 800 < thisFrameTime){
			textVisible = !textVisible;
			lastTextBlink = thisFrameTime;
		}

		// process user input
		if (Gdx.input.isTouched()) {
			if(!touched){
				game.setScreen(new GameScreen(game));
				dispose();
			}
			touched = true;
		}else{
			touched = false;
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}
	
	@Override
	public void hide() {
	}
	
	@Override
	public void pause() {
	}
	
	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		ninjaWalkTexture.dispose();
		logoTexture.dispose();
		wheeeImage.dispose();
	}
}
