/*
 * Tests the menu-to-run switch, field generation, jumping, coin pickup, collisions, speed growth,
 * death and the HUD by rendering real frames. Each test builds a new game, and the helpers set the
 * touch state and rewrite GameScreen.lastUpdate before each render. That way a frame either
 * handles only input or covers an exact number of milliseconds. The high score is stored under
 * target/test-prefs and carries over from one game to the next.
 */
package com.bribetor.ninjaslime;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import java.nio.IntBuffer;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;

/** Drives the real game and screens headless: GL and input are mocks, the textures are the placeholder PNGs. */
public class NinjaSlimeDungeonGameTest {
	NinjaSlimeDungeonGame game;

	@BeforeClass public static void boot() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// Preferences are kept relative to the user's home; point them into target/.
		config.preferencesDirectory = Paths.get(System.getProperty("user.home")).toAbsolutePath()
			.relativize(Paths.get("target/test-prefs").toAbsolutePath()).toString();
		// The empty adapter only brings up Gdx.app and file and preference access; the mocks below
		// are set after it exists so that batches and textures use them.
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		// Every shader query reads 1, so compilation looks successful.
		doAnswer(a -> ((IntBuffer) a.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		// Only GL_LINK_STATUS reads 1; every other program query reads 0, so linking succeeds and
		// no attributes or uniforms are listed.
		doAnswer(a -> ((IntBuffer) a.getArgument(2)).put(0, (int) a.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
			.when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.input = mock(Input.class);
		// RETURNS_MOCKS makes the music and sounds mocks, so verify can check that they are
		// disposed.
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
	}

	/**
	 * Each call is exactly one frame, seen with the given touch state.
	 */
	void frame(boolean touching) {
		when(Gdx.input.isTouched()).thenReturn(touching);
		game.render();
	}

	/** A fresh press and release, with the run's clock held so that only the input is handled. */
	void tap(GameScreen s) {
		s.lastUpdate = TimeUtils.millis() + 1000;
		// The release comes first because a press that is held from an earlier frame does not
		// count, as onlyAFreshPressStartsARun shows.
		frame(false);
		frame(true);
		frame(false);
	}

	/** One update that covers ms milliseconds. */
	void step(GameScreen s, long ms) {
		// Backdating lastUpdate by ms makes the next frame see that much elapsed time.
		s.lastUpdate = TimeUtils.millis() - ms;
		frame(false);
	}

	GameScreen startRun() {
		game = new NinjaSlimeDungeonGame();
		game.create();
		frame(false);
		// A fresh press on the menu swaps in a GameScreen; the next frame runs with the clock
		// held, so the run starts without moving.
		frame(true);
		GameScreen s = (GameScreen) game.getScreen();
		s.lastUpdate = TimeUtils.millis() + 1000;
		frame(false);
		return s;
	}

	@Test public void startShowsTheMenu() {
		game = new NinjaSlimeDungeonGame();
		game.create();
		assertTrue(game.getScreen() instanceof MenuScreen);
	}

	@Test public void onlyAFreshPressStartsARun() {
		game = new NinjaSlimeDungeonGame();
		game.create();
		frame(true);
		frame(true);
		assertTrue(game.getScreen() instanceof MenuScreen);
		frame(false);
		frame(true);
		assertTrue(game.getScreen() instanceof GameScreen);
	}

	@Test public void fieldStartsSafeAndRegeneratesTheOtherHalf() {
		GameScreen s = startRun();
		for (int i = 0; i < 128; i++) {
			TileData td = s.tileData[i];
			assertTrue(td.blockerPos < 0);
			if (i < 64)
				assertFalse(td.spikeDown || td.spikeUp);
		}
		// Block 100 on tile 6400, which is tile 0 of the ring: 64..127 are written, 0..63 kept.
		for (int i = 0; i < 64; i++)
			s.tileData[i].blockerPos = 999;
		// Tiles are 64 wide: 6400*64 = 409600 is tile 6400, and 6400 mod 128 = 0.
		s.playerPosX = 6400 * 64;
		// Clearing the flag forces generation on the next frame.
		s.mapPhaseGenDone = false;
		frame(false);
		int blockers = 0;
		for (int i = 0; i < 128; i++) {
			int pos = s.tileData[i].blockerPos;
			if (i < 64) {
				assertEquals(999, pos);
			} else if (pos >= 0) {
				// Only these four heights are allowed for blockers.
				assertTrue(pos == 32 || pos == 64 || pos == 96 || pos == 128);
				blockers++;
			}
		}
		assertTrue(blockers > 0);
	}

	@Test public void jumpGoesToTheCeilingAndReversesOnce() {
		GameScreen s = startRun();
		tap(s);
		// A full second from the floor puts the player at the ceiling, 188.
		step(s, 1000);
		assertEquals(188f, s.playerPosY, 0f);
		assertEquals(1, s.ninjaSpriteDir);
		tap(s);
		step(s, 100);
		assertTrue(s.playerSpeedY < 0);
		// A mid-air tap reverses the fall once; the next tap leaves the speed alone.
		tap(s);
		assertTrue(s.playerSpeedY > 0);
		tap(s);
		assertTrue(s.playerSpeedY > 0);
	}

	@Test public void coinInReachIsCollectedAndTheFiftiethStartsWheee() {
		GameScreen s = startRun();
		s.tileData[1].coinCount = 1;
		s.tileData[1].coinPos[0] = 0;
		s.coinScore = 49;
		step(s, 10);
		assertEquals(50, s.coinScore);
		assertEquals(0, s.tileData[1].coinCount);
		// Tile 1 starts at x 64, and the effect is placed there.
		assertEquals(64, s.coinEffectsX[0]);
		assertTrue(s.wheeeStartTime > 0);
	}

	@Test public void spikeOrBlockerEndsTheRunAndOnlyABeatenRecordIsStored() {
		GameScreen s = startRun();
		game.prefs.putInteger("highcoinscore", 3);
		s.tileData[1].spikeDown = true;
		s.tileData[1].coinCount = 0;
		s.coinScore = 5;
		step(s, 10);
		assertTrue(s.playerDead);
		// 5 beats the stored 3, so it is written.
		assertEquals(5, game.prefs.getInteger("highcoinscore"));

		s = startRun();
		s.tileData[1].blockerPos = 32;
		s.playerPosY = 40;
		s.coinScore = 2;
		// Blocker 32 has its centre at 64, and the player's centre is 40+16 = 56; they are 8
		// apart, so they touch. The score of 2 stays below the stored 5.
		step(s, 10);
		assertTrue(s.playerDead);
		assertEquals(5, game.prefs.getInteger("highcoinscore"));
	}

	@Test public void pressAfterDeathReturnsToTheMenu() {
		GameScreen s = startRun();
		s.tileData[1].spikeDown = true;
		step(s, 10);
		tap(s);
		assertTrue(game.getScreen() instanceof MenuScreen);
		// The run's textures and sounds are freed once it is left.
		assertEquals(0, s.coinImage.getTextureObjectHandle());
		verify(s.bgm).dispose();
		verify(s.deadSound).dispose();
	}

	@Test public void collisionRules() {
		GameScreen s = startRun();
		TileData td = s.tileData[1];
		td.spikeDown = true;
		s.playerPosY = 31;
		// A down spike hits when playerPosY < 32; an up spike hits when it is > 156.
		assertTrue(s.isTouchingSpike());
		s.playerPosY = 32;
		assertFalse(s.isTouchingSpike());
		td.spikeDown = false;
		td.spikeUp = true;
		s.playerPosY = 157;
		assertTrue(s.isTouchingSpike());
		s.playerPosY = 156;
		assertFalse(s.isTouchingSpike());

		// Blocker at 64: its centre 96 against the player's centre playerPosY + 16.
		td.blockerPos = 64;
		s.playerPosY = 49;
		// 65 against 96 is 31 apart and touches; 64 against 96 is 32 apart and does not.
		assertTrue(s.isTouchingBlocker());
		s.playerPosY = 48;
		assertFalse(s.isTouchingBlocker());
	}

	@Test public void jumpStartsOnlyNearTheFloorOrCeiling() {
		GameScreen s = startRun();
		// 144 is outside both jump bands, so the tap is ignored.
		s.playerPosY = 144;
		tap(s);
		assertFalse(s.jumping);
		s.playerPosY = 15;
		tap(s);
		assertTrue(s.jumping && s.playerSpeedY > 0);
		s.jumping = false;
		s.playerPosY = 145;
		tap(s);
		assertTrue(s.jumping && s.playerSpeedY < 0);
	}

	@Test public void speedsRiseAndAreCappedAfterTwoMinutes() {
		GameScreen s = startRun();
		s.gameBeginTime = TimeUtils.millis() - 60000;
		step(s, 10);
		assertEquals(1.2f, s.playerSpeedX, 0.01f);
		assertEquals(1.1f, s.jumpSpeed, 0.01f);
		// After 660 s, both speeds sit at their caps.
		s.gameBeginTime -= 600000;
		step(s, 10);
		assertEquals(1.8f, s.playerSpeedX, 0f);
		assertEquals(1.7f, s.jumpSpeed, 0f);
	}

	@Test public void hudDrawsFourDigitsRightToLeft() {
		GameScreen s = startRun();
		SpriteBatch batch = mock(SpriteBatch.class);
		game.spriteBatch = batch;
		s.coinScore = 12345;
		s.drawHUD();
		for (int i = 0; i < 4; i++)
			verify(batch).draw(s.fontNumberImage, 736f - i * 48, 384f, (5 - i) * 48, 0, 48, 64);
		verify(batch, times(4)).draw(same(s.fontNumberImage), anyFloat(), anyFloat(), anyInt(), anyInt(), anyInt(), anyInt());
	}
}
