/*
 * Mutable holder for a tile's coin positions, blocker and spike flags, with blockerPos starting at
 * -1.
 */
package com.bribetor.ninjaslime;

public class TileData {
	static final int tileBufferCount = 128;
	public int[] coinPos = new int[8];
	public int coinCount = 0;
	public boolean blockerUp = false;
	public boolean blockerDown = false;
	boolean spikeDown = false;
	boolean spikeUp = false;
	public int blockerPos = -1;

}
