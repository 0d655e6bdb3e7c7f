/*
 * Shared cursor, pick and play flags that the game logic writes and the drawing reads.
 */
package unnamed;

/**
 * The board's cursor, picked cell and play state.
 */
public final class Board {
	public int width;
	public int height;
	public int cellSize;
	// cursor cell; targetY < 0 means no cursor
	public int targetX;
	public int targetY;
	// 0 nothing picked, 1 the cell at pickX, pickY is picked
	public int mode;
	public int pickX;
	public int pickY;
	public boolean paused;
	// the level is over; a level's start clears it
	public boolean stopped;

	public Board(final int width, final int height, final int cellSize) {
		this.width = width;
		this.height = height;
		this.cellSize = cellSize;
	}

	public void setTarget(final int x, final int y) {
		this.targetX = x;
		this.targetY = y;
	}

	/**
	 * Copies the cursor even when the pick is cleared, so the cursor must be placed before
	 * picking, and pickX, pickY then keep the last cursor.
	 */
	public void setMode(final int mode) {
		this.mode = mode;
		this.pickX = this.targetX;
		this.pickY = this.targetY;
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}

	public void stop() {
		this.stopped = true;
	}
}
