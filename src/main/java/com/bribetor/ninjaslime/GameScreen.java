/*
 * Runs one play session of an endless runner in which the player falls between floor and ceiling.
 * The constructor loads textures and sounds, starts looping music and fills the first half of the
 * tile ring. After that, render is called every frame. It refills the other half of the ring when
 * a new 64-tile block is entered, then draws the field, player, effects and HUD, turns a tap into
 * a flip between floor and ceiling, and, at most every 10 ms, ramps speed, collects coins, checks
 * hazards and moves the player. A death saves the high score, and the next tap swaps to MenuScreen
 * and disposes this screen's assets.
 */
package com.bribetor.ninjaslime;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

public class GameScreen implements Screen {
    
    /**
     * Virtual screen size handed to the camera; all draw positions below are in these units.
     */
    final int screenX = 800;
    final int screenY = 480;
    /**
     * paddingL is the fixed screen x of the player. paddingU is the floor line for the player,
     * coins, spikes and blockers. paddingD is the y of the bottom stone row.
     */
    final float paddingL = 60f;
    final float paddingU = 96f;
    final float paddingD = 32f;
    /**
     * Height of the play area. Together with playerHeight it sets the ceiling landing height to
     * 224 - 36 = 188.
     */
    final float gameHeight = 224f;
    final int playerHeight = 36;
    
    /**
     * Vertical speed in units per millisecond given when a jump starts; render raises it with play
     * time.
     */
    float jumpSpeed = 0.5f;
    /**
     * jumping is true while the player is between floor and ceiling. jumpBacked records that the
     * one allowed mid-air reversal has been used.
     */
    boolean jumping = false;
    boolean jumpBacked = false;

    /**
     * Starts true so that a touch already held when this screen appears is not read as a tap. A
     * tap counts only on the frame the touch goes from up to down.
     */
    boolean touched = true;
    
    /**
     * Set once GenMap has run at a block's first tile, and cleared once the player moves past that
     * tile. This keeps each block to a single regeneration.
     */
    boolean mapPhaseGenDone = false;
    boolean playerDead;
    
    int coinScore;
    /**
     * ninjaSpriteIdx alternates between the two walk frames. ninjaSpriteDir picks the floor
     * sprites (0) or the ceiling sprites (1).
     */
    int ninjaSpriteIdx = 0;
    int ninjaSpriteDir = 0;
    long lastNinjaSpriteChange;
    /**
     * Index within the block being generated before which no new coin run may start, so that
     * four-tile runs never overlap.
     */
    int coinGenNext = 0;
    
	final NinjaSlimeDungeonGame game;
	OrthographicCamera camera;
	Texture ninjaImageU0, ninjaImageU1;
	Texture ninjaImage0, ninjaImage1;
	Texture stoneDownImage;
	Texture stoneUpImage;
	Texture coinImage;
	Texture spikeDownImage;
	Texture spikeUpImage;
	Texture fontNumberImage;
	Texture blockerImage;
	Texture oopsImage;
	Texture highImage;
	Texture wheeeImage;
	long gameBeginTime;
	/**
	 * playerPosX is the world distance run; the field scrolls by it while the player stays at
	 * paddingL. playerPosY is the height above the floor, from 0 to 188.
	 */
	float playerPosX;
	float playerPosY;
	float playerSpeedX, playerSpeedY;
	/**
	 * Time of the last physics step. Movement uses the milliseconds since then, so speed does not
	 * depend on frame rate.
	 */
	long lastUpdate;
	
	/**
	 * Ring of tiles indexed by world tile number modulo TileData.tileBufferCount. GenMap refills
	 * it one 64-tile half at a time.
	 */
	TileData[] tileData;
	
	final Music bgm;
	/**
	 * Eight separate sound instances cycled by coinSoundIdx, so pickups in quick succession each
	 * play on their own instance.
	 */
	final Sound[] coinSound;
	final Sound deadSound;
	int coinSoundIdx;
	/**
	 * Time of the last 50-coin milestone; the banner shows for 4000 ms after it. The starting
	 * value of 0 keeps the banner hidden.
	 */
	long wheeeStartTime;
	
	/**
	 * Ring buffer of eight pickup effects holding world x, rising y and start time.
	 * coinEffectsHead is the next slot to overwrite, so a ninth pickup replaces the oldest.
	 */
	int[] coinEffectsX;
	int[] coinEffectsY;
	long[] coinEffectsLife;
	int coinEffectsHead;

	int highScore;
	
	/**
	 * The ring half (0 for tiles 0-63, 1 for 64-127) the player was last found in; GenMap fills
	 * the opposite half.
	 */
	int mapPhase;
		
	public GameScreen (final NinjaSlimeDungeonGame game_) {
		this.game = game_;

		camera = new OrthographicCamera();
		camera.setToOrtho(false, screenX, screenY);
		camera.update();

		// The camera is not moved anywhere in this class, so its projection is set on the batch
		// once, here.
		game.spriteBatch.setProjectionMatrix(camera.combined);

		ninjaImageU0 = new Texture(Gdx.files.internal("data/ninjawalku1.png"));
		ninjaImageU1 = new Texture(Gdx.files.internal("data/ninjawalku2.png"));
		ninjaImage0 = new Texture(Gdx.files.internal("data/ninjawalk1.png"));
		ninjaImage1 = new Texture(Gdx.files.internal("data/ninjawalk2.png"));
		stoneDownImage = new Texture(Gdx.files.internal("data/stoneDown.png"));
		stoneUpImage = new Texture(Gdx.files.internal("data/stoneUp.png"));
		coinImage = new Texture(Gdx.files.internal("data/coinGold.png"));
		spikeDownImage = new Texture(Gdx.files.internal("data/spikeDown.png"));
		spikeUpImage = new Texture(Gdx.files.internal("data/spikeUp.png"));
		fontNumberImage = new Texture(Gdx.files.internal("data/fontnumber.png"));
		blockerImage = new Texture(Gdx.files.internal("data/chain.png"));
		oopsImage = new Texture(Gdx.files.internal("data/oops.png"));
		highImage = new Texture(Gdx.files.internal("data/high.png"));
		wheeeImage = new Texture(Gdx.files.internal("data/wheee.png"));
		game.bitmapFont.getData().setScale(2.0f);
		
		gameBeginTime = TimeUtils.millis();
		playerPosX = 40f;
		playerPosY = 0f;
		jumping = false;
		playerSpeedX = 0.6f;
		playerSpeedY = 0.0f;
		lastUpdate = TimeUtils.millis();
		
		// GenMap writes indices up to 127 directly, so TileData.tileBufferCount must be at least
		// 128 for those slots to hold objects.
		tileData = new TileData[160];
		for (int i=0; i<TileData.tileBufferCount; i++)
			tileData[i] = new TileData();
		
		// Bg music
		bgm = Gdx.audio.newMusic(Gdx.files.internal("data/DST-AlphaTron.mp3"));
		bgm.setLooping(true);
		bgm.play();
		
		// coin sound. Copies of coin sound for multiple playing at 'the instance'.
		coinSound = new Sound[8];
		for (int i=0 ; i<8 ; i++)
			coinSound[i] = Gdx.audio.newSound(Gdx.files.internal("data/Pickup_Coin7.wav"));
		
		deadSound = Gdx.audio.newSound(Gdx.files.internal("data/Hit_Hurt.wav"));
		coinSoundIdx = 0;
		wheeeStartTime = 0;
		
		// Coin effect buffer.
		coinEffectsX = new int[8];
		coinEffectsY = new int[8];
		coinEffectsLife = new long[8];
		for (int i=0;i<8;i++)
			coinEffectsX[i] = -100;
		coinEffectsHead = 0;

		// Read once at start. playerDie updates preferences but not this field, which lets the HUD
		// detect a new record.
		highScore = game.prefs.getInteger("highcoinscore");
		
		// With mapPhase 1, GenMap fills tiles 0-63. blockIdx -1 gives coins but no spikes or
		// blockers, so the start is clear. mapPhase is then set to 0, the half the player starts
		// in.
		mapPhase = 1;
		GenMap(-1);
		mapPhase = 0;
	}

	/**
	 * Takes the tile under the player's centre (x + 32, tiles 64 wide) and reports a hit when the
	 * player's middle (y + 16) is within 32 of the blocker's middle. For example, blockerPos 64
	 * and playerPosY 60 give |76 - 96| = 20, which is a hit.
	 */
	boolean isTouchingBlocker() {
		// Keeps a negative tile number away from the modulo, which would produce a negative array
		// index.
		if (((int)((playerPosX + 32f) / 64f)) < 0)
			return false;
		
		int tileIdx = (int)(((playerPosX + 32f) / 64f) % TileData.tileBufferCount);
		
		TileData td = tileData[tileIdx];
		if (td.blockerPos < 0)
			return false;
		
		if (Math.abs((16f + playerPosY) - (td.blockerPos + 32)) < 32f)
			return true;
		return false;
	}
	
	/**
	 * Uses the same centre tile. A floor spike kills below height 32 and a ceiling spike above
	 * 156, which is 32 under the ceiling landing height of 188.
	 */
	boolean isTouchingSpike() {
		if (((int)((playerPosX + 32f) / 64f)) < 0)
			return false;
		
		int tileIdx = (int)(((playerPosX + 32f) / 64f) % TileData.tileBufferCount);
		
		TileData td = tileData[tileIdx];
		
		if(td.spikeDown && (playerPosY < 32f))
			return true;
		else if (td.spikeUp && (playerPosY > 156))
			return true;
			
		return false;
	}
	
	
	/**
	 * Refills 64 tiles of the ring half that the player is not in. For each tile not covered by a
	 * run, a 1-in-8 roll starts a four-tile coin run using one of 15 height patterns; 14 gives
	 * random multiples of 32 from 0 to 160. Spike and blocker odds grow with blockIdx, the block
	 * number.
	 */
	void GenMap(int blockIdx) {
		int genPhase;
			
		if (mapPhase == 0)
			genPhase = 1;
		else
			genPhase = 0;
		
		// Runs restart at each block. Because no run starts in the last four tiles, idx + 3 stays
		// inside this half.
		coinGenNext = 0;
		System.out.println("GenMap at idx " + blockIdx);
		for (int i=0 ; i < 64 ; i++) {
			int idx = (i + (genPhase == 0 ? 0 : 64));
			
			// Coin generator
			if (i < coinGenNext || i >= (64-4)) {
				// skip for already filled 
			} else {
			
				int rand_ = (int)(Math.random()*8.0);
				
				if (rand_ == 0) {
					// generate coins
					int coinGenPhase = (int)(Math.random()*15.0);
					switch (coinGenPhase) {
					case 0:
					case 10:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 0;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 0;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 0;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 0;
						coinGenNext = i+4;
						break;
					case 1:
					case 11:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 160;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 160;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 160;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 160;
						coinGenNext = i+4;
						break;
					case 2:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 32;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 64;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 96;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 128;
						coinGenNext = i+4;
						break;
					case 3:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 128;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 96;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 64;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 32;
						coinGenNext = i+4;
						break;
					case 4:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 160;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 128;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 96;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 128;
						coinGenNext = i+4;
						break;
					case 5:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 0;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 32;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 64;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 32;
						coinGenNext = i+4;
						break;
					case 6:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 0;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 32;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 64;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 96;
						coinGenNext = i+4;
						break;
					case 7:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 160;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 128;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 96;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 64;
						coinGenNext = i+4;
						break;
					case 8:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 64;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 96;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 128;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 96;
						coinGenNext = i+4;
						break;
					case 9:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 128;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 96;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 64;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 96;
						coinGenNext = i+4;
						break;
					case 12:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 96;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 128;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 160;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 160;
						coinGenNext = i+4;
						break;
					case 13:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = 64;
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = 32;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = 0;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = 0;
						coinGenNext = i+4;
						break;
					default:
						tileData[idx + 0].coinCount = 1; tileData[idx + 0].coinPos[0] = ((int)(Math.random()*6.0))*32; 
						tileData[idx + 1].coinCount = 1; tileData[idx + 1].coinPos[0] = ((int)(Math.random()*6.0))*32;
						tileData[idx + 2].coinCount = 1; tileData[idx + 2].coinPos[0] = ((int)(Math.random()*6.0))*32;
						tileData[idx + 3].coinCount = 1; tileData[idx + 3].coinPos[0] = ((int)(Math.random()*6.0))*32;
						coinGenNext = i+4;
						break;
					}
					
				} else {
					// Only tiles outside a run that lose the roll are cleared here.
					tileData[idx].coinCount = 0;
				}
			}
			
			// Spike and blocker generation
			int upSpike, downSpike;
			// The chance is 1 in max(40 - blockIdx/2, 4): 1 in 40 at block 0, 1 in 30 at block 20,
			// and fixed at 1 in 4 from block 72 onward.
			upSpike = (int)(Math.random()*Math.max(40-(blockIdx/2), 4));
			downSpike = (int)(Math.random()*Math.max(40-(blockIdx/2), 4));
			
			// Blockers ramp the same way from 35. They appear only from block 1, at height 32, 64,
			// 96 or 128.
			int blocker = (int)(Math.random()*Math.max(35-(blockIdx/2), 4));
			if (blockIdx > 0 && blocker == 0) {
				tileData[idx].blockerPos = ((int)(Math.random()*4)+1)*32;
			} else {
				tileData[idx].blockerPos = -1;
			}
				
						
			// In this class, a negative blockIdx comes only from the constructor's first fill,
			// which keeps the opening tiles free of spikes.
			if (blockIdx >= 0) {
				if (upSpike == 0)
					tileData[idx].spikeUp = true;
				else
					tileData[idx].spikeUp = false;
				
				if (downSpike == 0)
					tileData[idx].spikeDown = true;
				else
					tileData[idx].spikeDown = false;
			} else {
				tileData[idx].spikeDown = false;
				tileData[idx].spikeUp = false;
			}
		}
	}

	/**
	 * Marks the run as over, which stops the update part of render. The score is written to
	 * preferences only if it beats the stored value, and the flush makes it persist.
	 */
	void playerDie() {
		playerDead = true;
		
		if (game.prefs.getInteger("highcoinscore") < coinScore)
			game.prefs.putInteger("highcoinscore", coinScore);
					
		deadSound.play();
		bgm.stop();
		
		game.prefs.flush();
	}
	
	void drawHUD()
	{
		for (int i=0; i < 4 ; i++) {
			// Digit i of the score, units first. For a score of 1234 and i = 2, 1234/100 % 10 = 2.
			// Only four digits are shown.
			int curn = (coinScore/((int)Math.pow(10.0, i))) % 10;
			// Cuts a 48x64 cell at x = digit * 48 from the number strip and draws the digits right
			// to left, starting at x 736.
			game.spriteBatch.draw(fontNumberImage, 736-i*48, 384, curn*48, 0, 48, 64);
		}
		// Speed is shown relative to the starting 0.6, so it reads from 1.00 up to 3.00.
		game.bitmapFont.draw(game.spriteBatch, "Speed: " + String.format("%.2f", playerSpeedX / 0.6), 10, 30);
		game.bitmapFont.draw(game.spriteBatch, "High Score:" + highScore, 600, 475);
		
		if (playerDead) {
			game.spriteBatch.draw(oopsImage, 400 - (oopsImage.getWidth()/2) + 100, 240 - (oopsImage.getHeight()/2) + 50);
			// highScore still holds the value read at start, so this banner shows only after a new
			// record.
			if (highScore < coinScore)
				game.spriteBatch.draw(highImage, 400 - (highImage.getWidth()/2) + 50, 240 - (highImage.getHeight()/2) - 80);
			game.bitmapFont.draw(game.spriteBatch, "Tap to start again!", 400, 130);
		}
	}
	
	/**
	 * Each frame runs map regeneration, drawing, tap handling and then a physics step, in that
	 * order. Regenerating first means newly entered tiles are filled before they are drawn.
	 */
	@Override public void render (float delta) {
		long now = TimeUtils.millis();
		float elapsedMilli;
		
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


		game.spriteBatch.begin();
		
		{
			// For example, playerPosX 4100 gives tile 64, offset 0 and genIdx 1, which GenMap uses
			// as the difficulty level.
			int playerTileIdx = (int) (playerPosX / 64f);
			int playerTileOffset  = playerTileIdx % 64; 
			int genIdx = playerTileIdx / 64;
			
			// Regenerates the half of the 128-tile ring the player is not standing on, once per
			// 64-tile block. Because playerTileOffset stays 0 for a whole tile, mapPhaseGenDone
			// blocks repeat calls until the offset moves past 0. A long frame can skip tile 0, so
			// finding the player in the other half of the ring from mapPhase also regenerates.
			int ringHalf = ((playerTileIdx % TileData.tileBufferCount) < 64 ? 0 : 1);
			if ((playerTileOffset == 0 && mapPhaseGenDone == false) || ringHalf != mapPhase) {
				mapPhase = ringHalf;
				
				GenMap(genIdx);
				
				mapPhaseGenDone = true;
			} else if (playerTileOffset > 0) {
				mapPhaseGenDone = false;
			}
		}

		
		// Draw the field
		for (int i = -2 ; i < 20 ; i++) {
			// Covers from two tiles behind the player to 19 ahead. Screen x is the tile's world x
			// minus playerPosX, so tiles scroll left as the player runs.
			int tileIdx_ = (int) ((playerPosX)/64f) + i;
			if (tileIdx_ < 0)
				continue;
			int tileIdx = (tileIdx_ % TileData.tileBufferCount);
			
			TileData td = tileData[tileIdx];
			
			float offsetX = tileIdx_ * 64 - playerPosX;
			if (td.coinCount > 0) {
				game.spriteBatch.draw(coinImage, paddingL+offsetX, paddingU+td.coinPos[0]);
			}
			
			if (td.blockerPos > 0) {
				game.spriteBatch.draw(blockerImage, paddingL+offsetX, paddingU+td.blockerPos);
			}
			
			if (td.spikeDown) {
				game.spriteBatch.draw(spikeDownImage, paddingL+offsetX, paddingU+0f);
			} 
			game.spriteBatch.draw(stoneDownImage, paddingL+offsetX, paddingD);
			
			if (td.spikeUp) {
				game.spriteBatch.draw(spikeUpImage, paddingL+offsetX, paddingU+(gameHeight-64));
			} 
			game.spriteBatch.draw(stoneUpImage, paddingL+offsetX, paddingU+gameHeight);
			
		}
		
		// Draw player
		if (ninjaSpriteDir == 0) {
			if (ninjaSpriteIdx == 0)
				game.spriteBatch.draw(ninjaImage0, paddingL, paddingU+playerPosY);
			else
				game.spriteBatch.draw(ninjaImage1, paddingL, paddingU+playerPosY);
		}
		if (ninjaSpriteDir == 1) {
			if (ninjaSpriteIdx == 0)
				game.spriteBatch.draw(ninjaImageU0, paddingL, paddingU+playerPosY);
			else
				game.spriteBatch.draw(ninjaImageU1, paddingL, paddingU+playerPosY);
		}

		// Shows the milestone banner beside the player for 4 seconds after every 50th coin.
		if (wheeeStartTime + 4000 > now)
		{
			game.spriteBatch.draw(wheeeImage, paddingL+64, paddingU+playerPosY+32);
		}
		
		// Coin effect
		for (int i = 0 ; i < 8 ; i++) {
			float offsetX = (coinEffectsX[i] - playerPosX);
			
			// Each effect shows for one second after pickup. Unused slots have life 0, so they
			// never draw.
			if (coinEffectsLife[i] + 1000 > now)
				game.spriteBatch.draw(coinImage, paddingL+offsetX, paddingU+coinEffectsY[i]);
		}
		
		drawHUD();

		game.spriteBatch.end();

		// Acts only on the frame a touch begins; touched stays true until the touch is released.
		if (Gdx.input.isTouched() && !touched){
			// After death, a tap returns to the menu. dispose frees this screen's textures and
			// sounds, so this screen must not render again.
			if (playerDead) {
				game.setScreen(new MenuScreen(game));
				dispose();
			} else {
				Vector3 touchPos = new Vector3();
				touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPos);
				// A jump starts only near a surface: below 16 on the floor sends the player up,
				// and above 144 on the ceiling sends them down. Anywhere between, the tap is
				// ignored.
				if (jumping == false) {
					if(playerPosY < 16) {
						playerSpeedY = jumpSpeed;
						jumping = true;
					}
					if (playerPosY > 144) {
						playerSpeedY = -jumpSpeed;
						jumping = true;
					}
				} else {
					// In mid-air, only the first tap reverses the direction; jumpBacked is reset
					// on landing.
					if (jumpBacked == false) {
						playerSpeedY = -playerSpeedY;
						jumpBacked = true;
					}
				}
			}
			touched = true;
		} else if(Gdx.input.isTouched() == false) {
			touched = false;
		}
		
		
		// Physics runs at most once every 10 ms. Any skipped frames are covered by the larger
		// elapsed time on the next step.
		if (now < lastUpdate + 10)
			return;
		
		if (!playerDead) {
			long gameDuration = now - gameBeginTime;
			// Speed ramps linearly: 0.6 units/ms at the start, plus 0.6 per minute, capped at 1.8
			// after two minutes. At 30 seconds it is 0.6 + 0.6 * 0.5 = 0.9.
			playerSpeedX = 0.6f + 0.6f * gameDuration / 1000f / 60f;
			playerSpeedX = Math.min(playerSpeedX, 1.8f);
			
			// Jump speed follows the same ramp starting from 0.5, reaching its 1.7 cap at two
			// minutes.
			jumpSpeed = 0.5f + 0.6f * gameDuration / 1000f / 60f;
			jumpSpeed = Math.min(jumpSpeed, 1.7f);
					
			// Look ahead coins
			for (int i = -2 ; i < 1 ; i++) {
				// Checks the centre tile and the two before it. A coin counts when its tile's x is
				// within 32 of playerPosX and its height is within 32 of playerPosY - 16.
				int tileIdx_ = (int) ((playerPosX + 32)/64f) + i;
				if (tileIdx_ < 0)
					continue;

				int tileIdx = (tileIdx_ % TileData.tileBufferCount);
				
				TileData td = tileData[tileIdx];
				
				float offsetX = tileIdx_ * 64 - playerPosX;
				
				// Collect coins
				if (td.coinCount > 0 && Math.abs(offsetX) < 32f && Math.abs((playerPosY-16) - td.coinPos[0]) < 32) {
					// Clearing coinCount makes each pickup happen once; the tile has no coin until
					// GenMap refills it.
					td.coinCount = 0;
					coinScore++;
					System.out.println("Coin! " + coinScore + (now));
					
					if (coinScore % 50 == 0)
						wheeeStartTime = now;
					
					coinEffectsX[coinEffectsHead] = tileIdx_*64;
					coinEffectsY[coinEffectsHead] = td.coinPos[0];
					coinEffectsLife[coinEffectsHead] = now;
					coinEffectsHead = (coinEffectsHead + 1)%8;
					
					coinSound[coinSoundIdx].play();
					coinSoundIdx = (coinSoundIdx + 1) % 8;
					
				}
			}
			// collision detection
			if (isTouchingSpike() || isTouchingBlocker()) {
				playerDie();
				System.out.println("Dead! " + coinScore); 
			}

			if (now - lastNinjaSpriteChange > 400) {
				lastNinjaSpriteChange = now;
				ninjaSpriteIdx++;
				if (ninjaSpriteIdx > 1)
					ninjaSpriteIdx = 0;
			}
			
			// Both horizontal and vertical motion scale with the time since the last step.
			elapsedMilli = now - lastUpdate;
			lastUpdate = now;
			
			playerPosX += playerSpeedX * elapsedMilli;
			
			if (jumping) {
				playerPosY += playerSpeedY * elapsedMilli;
				
				// Reaching the ceiling while rising clamps the player to 188, resets both jump
				// flags and switches to the upside-down sprites. The floor check below mirrors
				// this at 0.
				if (playerPosY >= gameHeight - playerHeight && playerSpeedY > 0) {
					// switch direction
					jumping = false;
					jumpBacked = false;
					playerPosY = gameHeight - playerHeight;
					ninjaSpriteDir = 1;
				}
				
				if (playerPosY < 0 && playerSpeedY < 0) {
					// switch direction
					jumping = false;
					jumpBacked = false;
					playerPosY = 0;
					ninjaSpriteDir = 0;
				}
			}
			
			// Move coin effects upwards
			for (int i = 0 ; i < 8 ; i++) {
				// The compound assignment converts back to int, so y 64 after 10 ms becomes
				// (int)(64 + 7.0) = 71.
				coinEffectsY[i] += 0.7f*elapsedMilli;
			}
		}
		
	}
	
	
	@Override public void resize (int width, int height) {
	}
	
	@Override public void show () {
	}

	@Override public void hide () {
	}

	@Override public void pause () {
	}

	@Override public void resume () {
	}

	/**
	 * Frees every texture and sound loaded in the constructor. The batch and font belong to game
	 * and are not disposed here.
	 */
	@Override public void dispose () {
		ninjaImageU0.dispose(); ninjaImageU1.dispose();
		ninjaImage0.dispose(); ninjaImage1.dispose();
		stoneDownImage.dispose(); stoneUpImage.dispose();
		coinImage.dispose(); spikeDownImage.dispose(); spikeUpImage.dispose();
		fontNumberImage.dispose(); blockerImage.dispose();
		oopsImage.dispose(); highImage.dispose(); wheeeImage.dispose();
		bgm.dispose();
		for (int i=0 ; i<8 ; i++)
			coinSound[i].dispose();
		deadSound.dispose();
	}

}
